// Stand-in for the Thunderhead geometry library's search support (not available): a spherical search region.
package thunderheadeng.geometry.search;

import javax.vecmath.Point3d;

import thunderheadeng.geometry.AABox;

public class SphereSearch {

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
}
