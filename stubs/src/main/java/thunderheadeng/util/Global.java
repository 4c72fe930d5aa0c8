// Stand-in for the maker's thunderheadeng.util.Global: number formatting for display and logs.
package thunderheadeng.util;

import java.math.BigDecimal;
import java.math.MathContext;

import thunderheadeng.units.UnitDouble;

public class Global {

  /** The number to 6 significant digits, without trailing zeros or exponent. */
  public static String format(double v) {
    if (Double.isNaN(v) || Double.isInfinite(v))
      return String.valueOf(v);
    if (v == 0)
      return "0";
    return new BigDecimal(v).round(new MathContext(6)).stripTrailingZeros().toPlainString();
  }

  /** The value formatted as by format(double), followed by its unit. */
  public static String format(UnitDouble v) {
    return UnitDouble.withUnit(format(v.getValueNoUnit()), v.getUnit());
  }
}
