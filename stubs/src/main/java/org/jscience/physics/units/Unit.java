// Stand-in for the old JScience API org.jscience.physics.units.Unit (not served any more): a unit of measure that
// hands its arithmetic and conversions on to JScience 4.3.1's javax.measure.unit.Unit.
package org.jscience.physics.units;

import java.io.Serializable;

import javax.measure.converter.UnitConverter;
import javax.measure.quantity.Dimensionless;

public class Unit<Q> implements Serializable {

  static final long serialVersionUID = 1L;

  public static final Unit<Dimensionless> ONE = new Unit<>(javax.measure.unit.Unit.ONE);

  private final javax.measure.unit.Unit<?> d_unit;

  Unit(javax.measure.unit.Unit<?> unit) {
    d_unit = unit;
  }

  public Unit<?> times(Unit<?> that) {
    return new Unit<>(d_unit.times(that.d_unit));
  }

  public Unit<?> divide(Unit<?> that) {
    return new Unit<>(d_unit.divide(that.d_unit));
  }

  public Unit<?> pow(int n) {
    return new Unit<>(d_unit.pow(n));
  }

  Unit<Q> transform(UnitConverter c) {
    return new Unit<>(d_unit.transform(c));
  }

  /** Converts between compatible units; fails (ConversionException) between incompatible ones. */
  public UnitConverter getConverterTo(Unit<?> that) {
    return d_unit.getConverterTo(that.d_unit);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Unit && ((Unit<?>) o).d_unit.equals(d_unit);
  }

  @Override
  public int hashCode() {
    return d_unit.hashCode();
  }

  @Override
  public String toString() {
    return d_unit.toString();
  }
}
