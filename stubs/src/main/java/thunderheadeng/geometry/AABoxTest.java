// Stand-in for the Thunderhead geometry library (not available): a box search region with a tolerance.
package thunderheadeng.geometry;

import thunderheadeng.geometry.search.Containment;
import thunderheadeng.geometry.search.ITest;

public class AABoxTest implements ITest<AABox> {

   private final AABox d_box;
   private final double d_tol;

   public AABoxTest(AABox box, double tol)
   {
      d_box = new AABox(box);
      d_tol = tol;
   }

   @Override
   public Containment test(AABox box)
   {
      return d_box.test(box, d_tol);
   }
}
