// Stand-in for the old JScience API org.jscience.physics.units.NonSI: the non-SI units the program names, taken
// from JScience 4.3.1's javax.measure.unit.NonSI.
package org.jscience.physics.units;

import javax.measure.quantity.Angle;
import javax.measure.quantity.Dimensionless;
import javax.measure.quantity.Duration;
import javax.measure.quantity.Length;

public final class NonSI {

  public static final Unit<Length> INCH = new Unit<>(javax.measure.unit.NonSI.INCH);
  public static final Unit<Duration> MINUTE = new Unit<>(javax.measure.unit.NonSI.MINUTE);
  public static final Unit<Dimensionless> PERCENT = new Unit<>(javax.measure.unit.NonSI.PERCENT);
  public static final Unit<Angle> DEGREE_ANGLE = new Unit<>(javax.measure.unit.NonSI.DEGREE_ANGLE);

  private NonSI() {
  }
}
