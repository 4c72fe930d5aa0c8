// Stand-in for the maker's thunderheadeng.units.UnitDouble: an immutable value with its unit; conversions are
// handed on to the unit (JScience 4.3.1). Stored in saved models.
package thunderheadeng.units;

import java.io.Serializable;

import org.jscience.physics.units.Unit;

public final class UnitDouble implements Serializable, Comparable<UnitDouble> {

  static final long serialVersionUID = 1L;

  private final double d_value;
  private final Unit<?> d_unit;

  public UnitDouble(double value, Unit<?> unit) {
    d_value = value;
    d_unit = unit;
  }

  public Unit<?> getUnit() {
    return d_unit;
  }

  /** The number in this value's own unit. */
  public double getValueNoUnit() {
    return d_value;
  }

  /** The number in the given unit. */
  public double getValue(Unit<?> unit) {
    return unit.equals(d_unit) ? d_value : d_unit.getConverterTo(unit).convert(d_value);
  }

  public double get(Unit<?> unit) {
    return getValue(unit);
  }

  public UnitDouble convert(Unit<?> unit) {
    return new UnitDouble(getValue(unit), unit);
  }

  /** The sum, in this value's unit. */
  public UnitDouble add(UnitDouble o) {
    return new UnitDouble(d_value + o.getValue(d_unit), d_unit);
  }

  /** The difference, in this value's unit. */
  public UnitDouble sub(UnitDouble o) {
    return new UnitDouble(d_value - o.getValue(d_unit), d_unit);
  }

  public UnitDouble scale(double factor) {
    return new UnitDouble(d_value * factor, d_unit);
  }

  @Override
  public int compareTo(UnitDouble o) {
    return Double.compare(d_value, o.getValue(d_unit));
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof UnitDouble && Double.compare(((UnitDouble) o).d_value, d_value) == 0
        && ((UnitDouble) o).d_unit.equals(d_unit);
  }

  @Override
  public int hashCode() {
    return Double.hashCode(d_value) * 31 + d_unit.hashCode();
  }

  @Override
  public String toString() {
    return withUnit(String.valueOf(d_value), d_unit);
  }

  /** The number text followed by the unit's symbol (none for a pure number). */
  public static String withUnit(String number, Unit<?> unit) {
    String u = unit.toString();
    return u.isEmpty() || u.equals("1") ? number : number + " " + u;
  }
}
