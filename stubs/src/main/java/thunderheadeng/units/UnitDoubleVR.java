// Stand-in for the maker's thunderheadeng.units.UnitDoubleVR: a valid range for UnitDouble values, a DoubleVR in a
// given unit.
package thunderheadeng.units;

import java.util.function.Predicate;

import org.jscience.physics.units.Unit;

import thunderheadeng.util.DoubleVR;

public class UnitDoubleVR implements Predicate<UnitDouble> {

  private final DoubleVR d_range;
  private final Unit<?> d_unit;

  private UnitDoubleVR(DoubleVR range, Unit<?> unit) {
    d_range = range;
    d_unit = unit;
  }

  public static UnitDoubleVR above(double min, Unit<?> unit, boolean inclusive) {
    return new UnitDoubleVR(DoubleVR.above(min, inclusive), unit);
  }

  public static UnitDoubleVR above(UnitDouble min, boolean inclusive) {
    return above(min.getValueNoUnit(), min.getUnit(), inclusive);
  }

  public static UnitDoubleVR between(double min, double max, Unit<?> unit, boolean minInclusive, boolean maxInclusive) {
    return new UnitDoubleVR(DoubleVR.between(min, max, minInclusive, maxInclusive), unit);
  }

  @Override
  public boolean test(UnitDouble v) {
    return v != null && d_range.test(v.getValue(d_unit));
  }

  @Override
  public String toString() {
    return UnitDouble.withUnit(d_range.toString(), d_unit);
  }
}
