/*
 * Edits a uniform curve with a min field and a max field. saveValue builds a UniformCurve from
 * them, loadValue copies a curve's bounds back, and validateData adds a min <= max check after the
 * base editor's own checks.
 */
package merlin.gui.stat;

import java.util.function.Supplier;

import merlin.Intl;
import merlin.data.stat.UniformCurve;
import merlin.gui.MerlinValueFields;
import merlin.gui.value.AValEditor;
import merlin.gui.value.EditValDlg;
import merlin.unitsystem.SIUS;

import org.jscience.physics.units.Unit;

import thunderheadeng.gui.GridBagHelper;
import thunderheadeng.gui.ValueField;
import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.DoubleVR;

public class UniformEditor extends AValEditor<UniformCurve> {
  public ValueField<UnitDouble> d_min;
  public ValueField<UnitDouble> d_max;

  @SuppressWarnings("unchecked")
  public UniformEditor(int unit) {
    super(UniformCurve.class);

    // Both fields come from one factory with default 0, range DoubleVR.above(0, true) and the
    // measure type's SIUS unit.
    final Supplier<ValueField<UnitDouble>> fsupply =
        () -> registerEd(MerlinValueFields.udFld(0, DoubleVR.above(0, true), SIUS.unit(unit), unit));
    d_min = fsupply.get();
    d_max = fsupply.get();

    GridBagHelper gbh = new GridBagHelper(this, false);
    gbh.addRow(Intl.intl("Min:"), d_min, Intl.intl("Max:"), d_max);
    gbh.finalizeRows();
  }

  @Override
  public void add(GridBagHelper gbh) {
    gbh.add(this, 1.0);
  }

  @Override
  public UniformCurve saveValue() {
    return new UniformCurve(d_min.getValue(), d_max.getValue());
  }

  @Override
  public void loadValue(UniformCurve value) {
    d_min.setValue(value.getMin());
    d_max.setValue(value.getMax());
  }

  @Override
  public boolean validateData(boolean showMessage, boolean saveMode) {
    if (!super.validateData(showMessage, saveMode)) {
      return false;
    }
    UnitDouble min = d_min.getValue();
    UnitDouble max = d_max.getValue();
    // Both bounds are read in min's unit before they are compared, so values entered in different
    // units are compared on one scale; e.g. min 3 and max 2 in that unit fail.
    Unit unit = min.getUnit();
    if (min.getValue(unit) > max.getValue(unit)) {
      if (showMessage)
        EditValDlg.showInvalidEntryMessage(this, Intl.intl("Req: Min <= Max"));
      return false;
    }
    return true;
  }

}
