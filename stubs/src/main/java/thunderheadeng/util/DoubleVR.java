// Stand-in for the maker's thunderheadeng.util.DoubleVR: a valid range for a number (bounds open or closed).
package thunderheadeng.util;

import java.util.function.Predicate;

public class DoubleVR implements Predicate<Double> {

  private final double d_min, d_max;
  private final boolean d_minIn, d_maxIn;

  private DoubleVR(double min, double max, boolean minInclusive, boolean maxInclusive) {
    d_min = min;
    d_max = max;
    d_minIn = minInclusive;
    d_maxIn = maxInclusive;
  }

  /** Values above min (or equal to it when inclusive). */
  public static DoubleVR above(double min, boolean inclusive) {
    return new DoubleVR(min, Double.POSITIVE_INFINITY, inclusive, false);
  }

  public static DoubleVR between(double min, double max, boolean minInclusive, boolean maxInclusive) {
    return new DoubleVR(min, max, minInclusive, maxInclusive);
  }

  @Override
  public boolean test(Double v) {
    return v != null && (d_minIn ? v >= d_min : v > d_min) && (d_maxIn ? v <= d_max : v < d_max);
  }

  /** Describes the range, e.g. "> 0" or "[0, 1]", for messages refusing a value. */
  @Override
  public String toString() {
    if (d_max == Double.POSITIVE_INFINITY)
      return (d_minIn ? ">= " : "> ") + Global.format(d_min);
    return (d_minIn ? "[" : "(") + Global.format(d_min) + ", " + Global.format(d_max) + (d_maxIn ? "]" : ")");
  }
}
