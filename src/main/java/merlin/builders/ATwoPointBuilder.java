/*
 * Holds two corner points that a drawing tool sets one at a time, and each set or reset fires
 * POINT_CHANGED. complete builds the shape through addGeom between pause() and resume(), fires
 * COMPLETED, and then clears both points, so isReadyToBegin reports true again.
 */
package merlin.builders;

import java.awt.Component;

import javax.vecmath.Point2d;

import merlin.data.MerlinData;

/**
 * A builder whose shape is given by two points (a rectangle's corners).
 */
abstract public class ATwoPointBuilder extends PlanarGeomBuilder {
  public static final Object POINT_CHANGED = "ATwoPointBuilder.POINT_CHANGED";

  private Point2d d_p1 = null;
  private Point2d d_p2 = null;

  public ATwoPointBuilder(MerlinData data, WorkingPlane workingPlane, IGeomBuilder builder) {
    super(data, workingPlane, builder);
  }

  public Point2d getP1() {
    return d_p1;
  }

  public void setP1(Point2d p1) {
    d_p1 = p1;
    firePropChanged(POINT_CHANGED);
  }

  public Point2d getP2() {
    return d_p2;
  }

  public void setP2(Point2d p2) {
    d_p2 = p2;
    firePropChanged(POINT_CHANGED);
  }

  /**
   * Builds the shape between the two points, then starts over.
   */
  public void complete(Component owner) {
    // If the points share an x or a y, the rectangle would have zero width or height, so nothing
    // is built and the points stay. For example, (0,0) and (0,5) share x.
    if (d_p1 == null || d_p2 == null || d_p1.x == d_p2.x || d_p1.y == d_p2.y) {
      return;
    }
    pause();
    addGeom(owner);
    firePropChanged(COMPLETED);
    resume();
    reset();
  }

  @Override
  protected void reset() {
    d_p1 = null;
    d_p2 = null;
    firePropChanged(POINT_CHANGED);
  }

  @Override
  public boolean isReadyToBegin() {
    return d_p1 == null;
  }
}
