// Stand-in for the Thunderhead geometry library (not available): making transforms.
package thunderheadeng.geometry.objs.transform;

import javax.vecmath.Matrix4d;

public class TransformUtil {

   public static final ITransform IDENTITY = translate(0, 0, 0);

   public static ITransform translate(double dx, double dy, double dz)
   {
      return new MatrixXform(matrix(1, 1, 1, dx, dy, dz));
   }

   /** scale by s then move by d */
   static Matrix4d matrix(double sx, double sy, double sz, double dx, double dy, double dz)
   {
      return new Matrix4d(sx, 0, 0, dx, 0, sy, 0, dy, 0, 0, sz, dz, 0, 0, 0, 1);
   }
}
