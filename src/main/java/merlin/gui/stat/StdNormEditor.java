/*
 * Edits a standard normal curve using four unit-aware fields laid out as a Min/Max row and an
 * Avg/Std. Dev row. loadValue fills the fields from a curve, saveValue creates a new StdNormCurve
 * from their values, and validateData first defers to the base editor and then requires min <= avg
 * <= max and a non-negative deviation.
 */
package merlin.gui.stat;

import java.util.function.Supplier;

import merlin.Intl;
import merlin.data.stat.StdNormCurve;
import merlin.gui.MerlinValueFields;
import merlin.gui.value.AValEditor;
import merlin.unitsystem.SIUS;

import thunderheadeng.gui.GridBagHelper;
import thunderheadeng.gui.ValueField;
import thunderheadeng.gui.guiDialog;
import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.DoubleVR;

public class StdNormEditor extends AValEditor<StdNormCurve> {

  private ValueField<UnitDouble> d_min;
  private ValueField<UnitDouble> d_max;
  private ValueField<UnitDouble> d_avg;
  private ValueField<UnitDouble> d_stdDev;

  public StdNormEditor(int unit) {
    super(StdNormCurve.class);

    // All four fields come from one factory, so they start at 0 with the same range
    // DoubleVR.above(0, true) and the same unit SIUS.unit(unit).
    final Supplier<ValueField<UnitDouble>> fsupply =
        () -> registerEd(MerlinValueFields.udFld(0, DoubleVR.above(0, true), SIUS.unit(unit), unit));
    d_min = fsupply.get();
    d_max = fsupply.get();
    d_avg = fsupply.get();
    d_stdDev = fsupply.get();

    GridBagHelper gbh = new GridBagHelper(this, false);
    gbh.addRow(Intl.intl("Min:"), d_min, Intl.intl("Max:"), d_max);
    gbh.addRow(Intl.intl("Avg:"), d_avg, Intl.intl("Std. Dev:"), d_stdDev);
    gbh.finalizeRows();
  }

  @Override
  public void add(GridBagHelper gbh) {
    gbh.add(this, 1.0);
  }

  @Override
  public StdNormCurve saveValue() {
    return new StdNormCurve(d_min.getValue(), d_max.getValue(), d_avg.getValue(), d_stdDev.getValue());
  }

  @Override
  public void loadValue(StdNormCurve value) {
    d_min.setValue(value.getMin());
    d_max.setValue(value.getMax());
    d_avg.setValue(value.getAvg());
    d_stdDev.setValue(value.getStdDev());
  }

  @Override
  public boolean validateData(boolean showMessage, boolean saveMode) {
    if (!super.validateData(showMessage, saveMode)) {
      return false;
    }
    UnitDouble ud;
    UnitDouble min = d_min.getValue();
    UnitDouble max = d_max.getValue();
    // A positive min - max means min exceeds max; e.g. min 4, max 3 gives 1 and the entry is
    // rejected.
    if (min.sub(max).getValueNoUnit() > 0) {
      if (showMessage)
        guiDialog.showInvalidEntryMessage(this, Intl.intl("Req: Min <= Max"));
      return false;
    }
    ud = d_avg.getValue();
    // The average must lie inside [min, max]: if either difference is positive the entry is
    // rejected, and the first failing rule returns false without checking the rest.
    if (min.sub(ud).getValueNoUnit() > 0 || ud.sub(max).getValueNoUnit() > 0) {
      if (showMessage)
        guiDialog.showInvalidEntryMessage(this, Intl.intl("Req: Min <= Avg <= Max"));
      return false;
    }
    if (d_stdDev.getValue().getValueNoUnit() < 0) {
      if (showMessage)
        guiDialog.showInvalidEntryMessage(this, Intl.intl("Req: StdDev >= 0"));
      return false;
    }
    return true;
  }

}
