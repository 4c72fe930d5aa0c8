// Stand-in for the Inferno simulator (a host program that is not rebuilt): wait where the occupant stands for a time (s).
package inferno.data2.ai;

public class WaitGoal implements IGoal {
  public final double time;

  public WaitGoal(double time) {
    this.time = time;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof WaitGoal && ((WaitGoal)o).time == time;
  }

  @Override
  public int hashCode() {
    return Double.hashCode(time);
  }
}
