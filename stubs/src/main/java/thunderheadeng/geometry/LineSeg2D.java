// Stand-in for the Thunderhead geometry library (not available): a 2D line segment.
package thunderheadeng.geometry;

import javax.vecmath.Point2d;

public class LineSeg2D implements IParametric2D {

   public final Point2d p1;
   public final Point2d p2;

   public LineSeg2D(Point2d p1, Point2d p2)
   {
      this.p1 = new Point2d(p1);
      this.p2 = new Point2d(p2);
   }

   @Override
   public Point2d get(double t)
   {
      final Point2d p = new Point2d();
      p.interpolate(p1, p2, t);
      return p;
   }
}
