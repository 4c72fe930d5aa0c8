package merlin.builders;

import java.awt.Component;
import java.awt.Shape;
import java.awt.geom.Path2D;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

import javax.vecmath.Point2d;

import merlin.data.MerlinData;
import merlin.geom.Geometry;

public class PolyBuilder extends PlanarGeomBuilder {
  public static final Object POINT_ADDED = "PolyBuilder.POINT_ADDED";
  public static final Object POINT_REMOVED = "PolyBuilder.POINT_REMOVED";

  private final Stack<Point2d> d_points = new Stack<Point2d>();
  private int                  d_numTestPoints = 0;
  private boolean              d_isComplete = true;

  public PolyBuilder(MerlinData data, WorkingPlane workingPlane, IGeomBuilder builder) {
    super(data, workingPlane, builder);
    reset();
  }

  @Override
  protected void reset() {
    d_points.clear();
    d_isComplete = false;
    d_numTestPoints = 0;
    firePropChanged(POINT_REMOVED);
  }

  @Override
  public boolean isReadyToBegin() {
    return d_points.size() - d_numTestPoints == 0;
  }
  
  /**
   * Add a test point.   To keep it, call commitTestPoints().   To remove
   * it, call cancelTestPoint() or cancelTestPoints().
   * @param pf the point to add
   * @return always true
   */
  public boolean addTestPoint(Point2d pf) {
    d_points.push(pf);
    ++d_numTestPoints;
    firePropChanged(POINT_ADDED);
    return true;
  }

  /**
   * Add a permanent point.   This command cannot be undone by cancelTestPoints().
   * @param pf the point to add
   * @return always false
   */
  public boolean addPoint(Point2d pf) {
    pause();
    cancelTestPoints();
    addTestPoint(pf);
    commitTestPoints();
    resume();
    return false;
  }

  public void cancelTestPoint() {
    if (d_isComplete) {
      return;
    }
    if (d_numTestPoints > 0) {
      d_points.pop();
      --d_numTestPoints;
      firePropChanged(POINT_REMOVED);
    }
  }

  /**
   * Removes all test points.
   */
  public void cancelTestPoints() {
    pause();
    final int numTestPoints = d_numTestPoints;
    for (int i = 0; i < numTestPoints; ++i) {
      cancelTestPoint();
    }
    resume();
  }
  
  public void commitTestPoints() {
    d_numTestPoints = 0;
    firePropChanged(POINT_ADDED);
  }

  public void closePoly(Component owner) {
    if (!canClosePoly()) {
      return;
    }
    pause();
    cancelTestPoints();      // remove any test points
    d_isComplete = true;
    addGeom(owner);
    firePropChanged(COMPLETED);
    resume();
    reset();
  }

  public List<Point2d> getPoints() {
    return Collections.unmodifiableList(d_points);
  }

  public boolean isComplete() {
    return d_isComplete;
  }

  /**
   * Return true if the polygon can be closed, meaning it is not complete
   * and has >= 3 points besides the test points.
   */
  public boolean canClosePoly() {
    return !d_isComplete && (d_points.size() - d_numTestPoints) >= 3;
  }

  public boolean canCancelPoly() {
    return !d_isComplete && (d_points.size() - d_numTestPoints) > 0;
  }

  @Override
  public Shape getShape() {
    Path2D.Double p = Geometry.pointsToPath(getPoints());
    if (d_isComplete) {
      p.closePath();
    }
    return p;
  }
}
