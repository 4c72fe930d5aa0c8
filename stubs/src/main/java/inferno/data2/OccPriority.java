// Stand-in for the Inferno simulator (a host program that is not rebuilt): an occupant's priority: its level, then a random tie-break.
package inferno.data2;

public class OccPriority implements Comparable<OccPriority> {
  public final int level;
  public final double val;

  private OccPriority(int level, double val) {
    this.level = level;
    this.val = val;
  }

  public static OccPriority init(Integer level, double val) {
    return new OccPriority(level == null ? 0 : level, val);
  }

  @Override
  public int compareTo(OccPriority o) {
    return level != o.level ? Integer.compare(level, o.level) : Double.compare(val, o.val);
  }
}
