package merlin.unitsystem;

import org.jscience.physics.units.Unit;

import thunderheadeng.units.IUnitSrc;

/**
 * The units values are shown in, by unit type. The unit type numbers used across the program are the
 * constants below. The program has one system, the SI one (SIUS.INSTANCE).
 */
public abstract class UnitSystem {

  public static final int LENGTH = 0;
  public static final int TIME = 1;
  public static final int DENSITY = 3;
  public static final int AREA = 4;
  public static final int SPEED = 5;
  public static final int MASS = 9;
  public static final int FRACTION = 11;
  public static final int SPECIFIC_FLOW = 12;
  public static final int FLOW_RATE = 13;

  /** The unit for a unit type; IllegalArgumentException for an unknown type. */
  public abstract Unit<?> getUnit(int type);

  /**
   * The source of the unit that values of the given type are shown in. A live source follows the program's
   * unit system; the program has only the SI one, so live and fixed sources give the same unit.
   */
  public static IUnitSrc getType(int type, boolean live) {
    final Unit<?> unit = SIUS.unit(type);
    return () -> unit;
  }
}
