// Stand-in for the Thunderhead geometry library (not available): 2D helpers.
package thunderheadeng.geometry;

import javax.vecmath.Point2d;
import javax.vecmath.Vector2d;

public class Util2D {

   /** a + t * v */
   public static Point2d linePoint(Point2d a, Vector2d v, double t)
   {
      return new Point2d(a.x + t * v.x, a.y + t * v.y);
   }
}
