// Stand-in for the Thunderhead geometry library (not available): 2D intersection tests.
package thunderheadeng.geometry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.vecmath.Point2d;
import javax.vecmath.Vector2d;

public class Inter2D {

   /**
    * The parts of the line a + t * v inside the closed polygon made of the curves (straight between
    * each curve's ends), as parameter pairs {t0, t1}, by the even-odd rule. A crossing at a corner
    * counts once (each curve owns its start, not its end), so tol is not needed here.
    */
   public static List<double[]> trimLineToPoly(List<? extends IParametric2D> loop, Point2d a,
         Vector2d v, double tol)
   {
      final List<Double> ts = new ArrayList<Double>();
      for (final IParametric2D c : loop) {
         final Point2d p = c.get(0);
         final Point2d q = c.get(1);
         // solve a + t v = p + s (q - p)
         final double ex = q.x - p.x, ey = q.y - p.y;
         final double den = v.x * ey - v.y * ex;
         if (den == 0) {
            continue;
         }
         final double wx = p.x - a.x, wy = p.y - a.y;
         final double t = (wx * ey - wy * ex) / den;
         final double s = (wx * v.y - wy * v.x) / den;
         if (s >= 0 && s < 1) {
            ts.add(t);
         }
      }
      Collections.sort(ts);

      final List<double[]> result = new ArrayList<double[]>();
      for (int i = 0; i + 1 < ts.size(); i += 2) {
         result.add(new double[] { ts.get(i), ts.get(i + 1) });
      }
      return result;
   }
}
