// Stand-in for the Thunderhead geometry library's search support (not available): a spherical search region.
package thunderheadeng.geometry.search;

import javax.vecmath.Point3d;

import thunderheadeng.geometry.AABox;

public class SphereSearch implements ITest<AABox> {

   private final Point3d d_loc;
   private final double d_radius;

   public SphereSearch(Point3d loc, double radius)
   {
      d_loc = new Point3d(loc);
      d_radius = radius;
   }

   public Point3d getLoc()
   {
      return d_loc;
   }

   public double getRadius()
   {
      return d_radius;
   }

   /** The box around the sphere. */
   public AABox getBounds()
   {
      final double r = d_radius;
      return new AABox(new Point3d(d_loc.x - r, d_loc.y - r, d_loc.z - r),
            new Point3d(d_loc.x + r, d_loc.y + r, d_loc.z + r));
   }

   @Override
   public Containment test(AABox box)
   {
      // squared distance from the centre to the nearest and the farthest point of the box
      double near = 0, far = 0;
      final double[] c = { d_loc.x, d_loc.y, d_loc.z };
      final double[] lo = { box.getMinX(), box.getMinY(), box.getMinZ() };
      final double[] hi = { box.getMaxX(), box.getMaxY(), box.getMaxZ() };
      for (int i = 0; i < 3; ++i) {
         final double dn = c[i] < lo[i] ? lo[i] - c[i] : c[i] > hi[i] ? c[i] - hi[i] : 0;
         final double df = Math.max(Math.abs(c[i] - lo[i]), Math.abs(c[i] - hi[i]));
         near += dn * dn;
         far += df * df;
      }
      final double r2 = d_radius * d_radius;
      if (near > r2) {
         return Containment.OUTSIDE;
      }
      return far <= r2 ? Containment.INSIDE : Containment.INTERSECTS;
   }
}
