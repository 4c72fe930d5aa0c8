// Stand-in for the old JScience API org.jscience.physics.units.SI: the SI units the program names, taken from
// JScience 4.3.1's javax.measure.unit.SI.
package org.jscience.physics.units;

import javax.measure.converter.MultiplyConverter;
import javax.measure.quantity.Angle;
import javax.measure.quantity.Duration;
import javax.measure.quantity.Length;
import javax.measure.quantity.Mass;

public final class SI {

  public static final Unit<Length> METER = new Unit<>(javax.measure.unit.SI.METER);
  public static final Unit<Duration> SECOND = new Unit<>(javax.measure.unit.SI.SECOND);
  public static final Unit<Angle> RADIAN = new Unit<>(javax.measure.unit.SI.RADIAN);
  public static final Unit<Mass> KILOGRAM = new Unit<>(javax.measure.unit.SI.KILOGRAM);

  private SI() {
  }

  /** The unit a hundredth of the given one. */
  public static <Q> Unit<Q> CENTI(Unit<Q> unit) {
    return unit.transform(new MultiplyConverter(0.01));
  }
}
