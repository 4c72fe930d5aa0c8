/*
 * Static factories for unit-valued input fields. Each resolves the unit type through
 * UnitSystem.getType and delegates to ValueFields.udFld.
 */
package merlin.gui;

import java.util.function.Predicate;

import merlin.unitsystem.UnitSystem;

import org.jscience.physics.units.Unit;

import thunderheadeng.gui.ValueField;
import thunderheadeng.gui.ValueFields;
import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.DoubleVR;

/**
 * Value fields that show their value in the unit the model's unit system gives a unit type.
 */
public class MerlinValueFields {

  public static ValueField<UnitDouble> udFld(int unitType) {
    return ValueFields.udFld(UnitSystem.getType(unitType, true));
  }

  public static ValueField<UnitDouble> udFld(UnitDouble init, Predicate<UnitDouble> filter, int unitType) {
    return ValueFields.udFld(init, filter, UnitSystem.getType(unitType, true));
  }

  public static ValueField<UnitDouble> udFld(double init, DoubleVR filter, Unit unit, int unitType) {
    // The raw init is wrapped in unit, and the double range filter becomes a rule in that same
    // unit before delegating, so the filter bounds are read in unit.
    return udFld(new UnitDouble(init, unit), ValueFields.rule(filter, unit), unitType);
  }
}
