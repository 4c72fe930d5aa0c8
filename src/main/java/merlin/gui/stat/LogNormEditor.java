/*
 * Edits a log-normal curve through four unit-aware fields for min, max, average and standard
 * deviation. loadValue copies a curve's four values into the fields, saveValue builds a new
 * LogNormCurve from them, and validateData applies the base checks before the ordering rules.
 */
package merlin.gui.stat;

import java.util.function.Supplier;

import merlin.Intl;
import merlin.data.stat.LogNormCurve;
import merlin.gui.MerlinValueFields;
import merlin.gui.value.AValEditor;
import merlin.unitsystem.SIUS;

import thunderheadeng.gui.GridBagHelper;
import thunderheadeng.gui.ValueField;
import thunderheadeng.gui.guiDialog;
import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.DoubleVR;

public class LogNormEditor extends AValEditor<LogNormCurve> {

  private ValueField<UnitDouble> d_min;
  private ValueField<UnitDouble> d_max;
  private ValueField<UnitDouble> d_avg;
  private ValueField<UnitDouble> d_stdev;

  public LogNormEditor(int unit) {
    super(LogNormCurve.class);

    // Every field gets the same default 0, the same DoubleVR.above(0, true) range and the same
    // SIUS unit for the given measure type.
    final Supplier<ValueField<UnitDouble>> fsupply =
        () -> registerEd(MerlinValueFields.udFld(0, DoubleVR.above(0, true), SIUS.unit(unit), unit));
    d_min = fsupply.get();
    d_max = fsupply.get();
    d_avg = fsupply.get();
    d_stdev = fsupply.get();

    GridBagHelper gbh = new GridBagHelper(this, false);
    gbh.addRow(Intl.intl("Min:"), d_min, Intl.intl("Max:"), d_max);
    gbh.addRow(Intl.intl("Avg:"), d_avg, Intl.intl("Std. Dev:"), d_stdev);
    gbh.finalizeRows();
  }

  @Override
  public void add(GridBagHelper gbh) {
    // Adds the whole two-row panel as one cell with weight 1.0.
    gbh.add(this, 1.0);
  }

  @Override
  public void loadValue(LogNormCurve value) {
    d_min.setValue(value.getMin());
    d_max.setValue(value.getMax());
    d_avg.setValue(value.getAvg());
    d_stdev.setValue(value.getStDev());
  }

  @Override
  public LogNormCurve saveValue() {
    return new LogNormCurve(d_min.getValue(), d_max.getValue(), d_avg.getValue(), d_stdev.getValue());
  }

  @Override
  public boolean validateData(boolean showMessage, boolean saveMode) {
    if (!super.validateData(showMessage, saveMode)) {
      return false;
    }
    UnitDouble ud;
    UnitDouble min = d_min.getValue();
    UnitDouble max = d_max.getValue();
    // Each rule tests the sign of a difference and returns at the first failure, so only one
    // message appears; e.g. min 2, max 5, avg 6 passes this rule but 6 - 5 = 1 > 0 fails the next
    // one.
    if (min.sub(max).getValueNoUnit() > 0) {
      if (showMessage)
        guiDialog.showInvalidEntryMessage(this, Intl.intl("Req: Min <= Max"));
      return false;
    }
    ud = d_avg.getValue();
    if (min.sub(ud).getValueNoUnit() > 0 || ud.sub(max).getValueNoUnit() > 0) {
      if (showMessage)
        guiDialog.showInvalidEntryMessage(this, Intl.intl("Req: Min <= Avg <= Max"));
      return false;
    }
    if (d_stdev.getValue().getValueNoUnit() < 0) {
      if (showMessage)
        guiDialog.showInvalidEntryMessage(this, Intl.intl("Req: StdDev >= 0"));
      return false;
    }
    return true;
  }

}
