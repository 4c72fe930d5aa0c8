// Stand-in for the Thunderhead geometry library (not available): java.awt.geom shapes from curves.
package thunderheadeng.geometry;

import java.awt.geom.Path2D;
import java.util.List;

import javax.vecmath.Point2d;

public class ShapeUtil {

   /** Adds the chain of curves (each straight between its ends) to path as one closed sub-path. */
   public static void appendAsSubPath(Path2D path, List<? extends IParametric2D> curves)
   {
      if (curves.isEmpty()) {
         return;
      }
      final Point2d start = curves.get(0).get(0);
      path.moveTo(start.x, start.y);
      for (final IParametric2D c : curves) {
         final Point2d p = c.get(1);
         path.lineTo(p.x, p.y);
      }
      path.closePath();
   }
}
