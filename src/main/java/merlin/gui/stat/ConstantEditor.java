/*
 * Edits a constant curve with one unit-aware number field: loadValue shows the curve's max, and
 * saveValue wraps the field's current value in a new ConstantCurve.
 */
package merlin.gui.stat;

import merlin.data.stat.ConstantCurve;
import merlin.gui.MerlinValueFields;
import merlin.gui.value.AValEditor;

import thunderheadeng.gui.GridBagHelper;
import thunderheadeng.gui.ValueField;
import thunderheadeng.units.UnitDouble;

public class ConstantEditor extends AValEditor<ConstantCurve> {
  private final ValueField<UnitDouble> d_fldConst;

  public ConstantEditor(int unit) {
    super(ConstantCurve.class);
    d_fldConst = registerEd(MerlinValueFields.udFld(unit));

    GridBagHelper gbh = new GridBagHelper(this, false);
    gbh.addRow(d_fldConst);
    gbh.finalizeRows();
  }

  @Override
  public void add(GridBagHelper gbh) {
    gbh.add(d_fldConst, GridBagHelper.Fill.HORIZONTAL);
  }

  @Override
  protected ConstantCurve saveValue() {
    return new ConstantCurve(d_fldConst.getValue());
  }

  @Override
  public void loadValue(ConstantCurve value) {
    d_fldConst.setValue(value.getMax());
  }
}
