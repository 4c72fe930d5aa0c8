// Stand-in for the Thunderhead geometry library (not available): plane frames and small helpers.
package thunderheadeng.geometry;

import javax.vecmath.Matrix4d;
import javax.vecmath.Vector3d;

public class Util {

   /**
    * The plane's frame in world coordinates: local z along the normal, the origin the point of the
    * plane nearest the world origin; for a plane facing +z, local x and y are world x and y.
    */
   public static Matrix4d getLocalToWorldXform(Plane3d plane)
   {
      final Vector3d n = plane.getNormal();
      final double len = n.length();
      n.scale(1 / len);
      final double dist = -plane.d / len;

      final Vector3d u = new Vector3d();
      u.cross(new Vector3d(0, 1, 0), n);
      if (u.lengthSquared() < 1e-12) {
         u.cross(n, new Vector3d(0, 0, 1));
      }
      u.normalize();
      final Vector3d v = new Vector3d();
      v.cross(n, u);

      return new Matrix4d(u.x, v.x, n.x, n.x * dist,
            u.y, v.y, n.y, n.y * dist,
            u.z, v.z, n.z, n.z * dist,
            0, 0, 0, 1);
   }

   public static Matrix4d getWorldToLocalXform(Plane3d plane)
   {
      final Matrix4d m = getLocalToWorldXform(plane);
      m.invert();
      return m;
   }

   /** v limited to [lo, hi] */
   public static <T extends Comparable<? super T>> T clampT(T v, T lo, T hi)
   {
      return v.compareTo(lo) < 0 ? lo : v.compareTo(hi) > 0 ? hi : v;
   }
}
