// Stand-in for the Thunderhead geometry library (not available): a 3D line segment.
package thunderheadeng.geometry;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;

public class LineSeg3D implements IParametric3D {

   private static final long serialVersionUID = 1L;

   public final Point3d p1;
   public final Point3d p2;

   public LineSeg3D(Point3d p1, Point3d p2)
   {
      this.p1 = new Point3d(p1);
      this.p2 = new Point3d(p2);
   }

   @Override
   public Point3d get(double t)
   {
      final Point3d p = new Point3d();
      p.interpolate(p1, p2, t);
      return p;
   }

   @Override
   public boolean isLinear()
   {
      return true;
   }

   @Override
   public IParametric2D projectToPlane(Plane3d plane, Matrix4d worldToLocal)
   {
      final Point3d a = Util3D.xform(worldToLocal, p1);
      final Point3d b = Util3D.xform(worldToLocal, p2);
      return t -> new Point2d(a.x + t * (b.x - a.x), a.y + t * (b.y - a.y));
   }
}
