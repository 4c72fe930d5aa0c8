/*
 * Builds an axis-aligned rectangle from two corner points given in any order, or an empty
 * rectangle until both points are set. For example, p1 (4, 1) and p2 (1, 3) give x 1, y 1, width 3
 * and height 2.
 */
package merlin.builders;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;

import javax.vecmath.Point2d;

import merlin.data.MerlinData;

public class RectBuilder extends ATwoPointBuilder {

  public RectBuilder(MerlinData data, WorkingPlane workingPlane, IGeomBuilder builder) {
    super(data, workingPlane, builder);
  }

  @Override
  public Shape getShape() {
    final Point2d p1 = getP1();
    final Point2d p2 = getP2();
    
    if (p1 == null || p2 == null) {
      return new Rectangle2D.Double();
    }
    
    final double w = Math.abs(p2.x - p1.x);
    final double h = Math.abs(p2.y - p1.y);
    final double y = Math.min(p1.y, p2.y);
    final double x = Math.min(p1.x, p2.x);
    
    return new Rectangle2D.Double(x, y, w, h);
  }
}
