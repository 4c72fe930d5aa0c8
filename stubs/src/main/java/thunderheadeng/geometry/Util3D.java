// Stand-in for the Thunderhead geometry library (not available): 3D helpers.
package thunderheadeng.geometry;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;

public class Util3D {

   /** p moved by m (a new point) */
   public static Point3d xform(Matrix4d m, Point3d p)
   {
      final Point3d r = new Point3d(p);
      m.transform(r);
      return r;
   }
}
