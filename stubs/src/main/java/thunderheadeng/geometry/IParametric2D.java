// Stand-in for the Thunderhead geometry library (not available): a 2D curve over t in [0, 1].
package thunderheadeng.geometry;

import javax.vecmath.Point2d;

public interface IParametric2D {
   public Point2d get(double t);
}
