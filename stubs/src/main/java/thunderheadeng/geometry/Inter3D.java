// Stand-in for the Thunderhead geometry library (not available): 3D intersection tests.
package thunderheadeng.geometry;

import javax.vecmath.Point3d;

public class Inter3D {

   /** true when the spheres overlap by more than tol */
   public static boolean sphereSphereIsect(Point3d c1, double r1, Point3d c2, double r2, double tol)
   {
      return c1.distance(c2) < r1 + r2 - tol;
   }
}
