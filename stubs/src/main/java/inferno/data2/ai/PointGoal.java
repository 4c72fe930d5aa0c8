// Stand-in for the Inferno simulator (a host program that is not rebuilt): walk to within a radius of a point.
package inferno.data2.ai;

import java.util.Objects;

import inferno.data2.TriPoint;

public class PointGoal implements IGoal {
  public final TriPoint point;
  public final double radius;

  public PointGoal(TriPoint point, double radius) {
    this.point = point;
    this.radius = radius;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof PointGoal && ((PointGoal)o).point.equals(point) && ((PointGoal)o).radius == radius;
  }

  @Override
  public int hashCode() {
    return Objects.hash(point, radius);
  }
}
