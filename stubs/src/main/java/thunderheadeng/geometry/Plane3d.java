// Stand-in for the Thunderhead geometry library (not available): the plane a*x + b*y + c*z + d = 0.
package thunderheadeng.geometry;

import java.io.Serializable;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

public class Plane3d implements Serializable {

   private static final long serialVersionUID = 1L;

   public double a, b, c, d;

   public Plane3d(double a, double b, double c, double d)
   {
      this.a = a;
      this.b = b;
      this.c = c;
      this.d = d;
   }

   /**
    * The plane through the points of a polygon (Newell's normal, so the points turn counter-clockwise
    * about it); normalize makes the normal unit length.
    */
   public Plane3d(boolean normalize, Point3d... pts)
   {
      final Vector3d n = new Vector3d();
      final Point3d centre = new Point3d();
      for (int i = 0; i < pts.length; ++i) {
         final Point3d p = pts[i];
         final Point3d q = pts[(i + 1) % pts.length];
         n.x += (p.y - q.y) * (p.z + q.z);
         n.y += (p.z - q.z) * (p.x + q.x);
         n.z += (p.x - q.x) * (p.y + q.y);
         centre.add(p);
      }
      centre.scale(1.0 / Math.max(1, pts.length));
      final double len = n.length();
      if (normalize && len > 0) {
         n.scale(1 / len);
      }
      a = n.x;
      b = n.y;
      c = n.z;
      d = -n.dot(new Vector3d(centre));
   }

   public Vector3d getNormal()
   {
      return new Vector3d(a, b, c);
   }

   /** Signed distance of p (for a unit normal). */
   public double distance(Point3d p)
   {
      return a * p.x + b * p.y + c * p.z + d;
   }

   /** The same plane facing the other way. */
   public Plane3d flip()
   {
      return new Plane3d(-a, -b, -c, -d);
   }
}
