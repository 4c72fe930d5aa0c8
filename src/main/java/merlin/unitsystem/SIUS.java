/*
 * Gives the SI unit for each unit type constant of UnitSystem through a single shared instance,
 * with static shortcuts for the unit and for a value in it.
 */
package merlin.unitsystem;

import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import thunderheadeng.units.UnitDouble;

/**
 * The SI unit system.
 */
public class SIUS extends UnitSystem {

  public static final SIUS INSTANCE = new SIUS();

  private SIUS() {
  }

  @Override
  public Unit<?> getUnit(int type) {
    switch (type) {
      case LENGTH:
        return SI.METER;
      case TIME:
        return SI.SECOND;
      case DENSITY:
        // A density is a count per area, so its unit is the dimensionless one divided by square
        // metres.
        return Unit.ONE.divide(SI.METER.pow(2));
      case AREA:
        return SI.METER.pow(2);
      case SPEED:
        return SI.METER.divide(SI.SECOND);
      case MASS:
        return SI.KILOGRAM;
      case FRACTION:
        return Unit.ONE;
      case SPECIFIC_FLOW:
        return Unit.ONE.divide(SI.METER.times(SI.SECOND));
      case FLOW_RATE:
        return Unit.ONE.divide(SI.SECOND);
      default:
        // Numbers with no constant, such as 2, 6 or 10, end up here.
        throw new IllegalArgumentException("Unknown unit type " + type);
    }
  }

  public static Unit<?> unit(int type) {
    return INSTANCE.getUnit(type);
  }

  /**
   * For example, newud(3, LENGTH) is 3 metres.
   */
  public static UnitDouble newud(double value, int type) {
    return new UnitDouble(value, unit(type));
  }
}
