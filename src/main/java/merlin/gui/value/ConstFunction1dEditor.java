/*
 * Edits a constant one-dimensional function as one unit-aware number field, whose unit type and
 * filter come from the property's y axis and which starts at 0.0. Because the field is passed
 * through registerEd, each edit reaches updateValue, and saveValue wraps the field's number in a
 * new ConstFunction1d.
 */
package merlin.gui.value;

import merlin.data.property.Function1dProp;
import merlin.data.value.ConstFunction1d;
import merlin.gui.MerlinValueFields;
import merlin.unitsystem.SIUS;

import thunderheadeng.gui.GridBagHelper;
import thunderheadeng.gui.ValueField;
import thunderheadeng.units.UnitDouble;

public class ConstFunction1dEditor extends AValEditor<ConstFunction1d> {
    private final ValueField<UnitDouble> d_valFld;

    public ConstFunction1dEditor(Function1dProp prop) {
        super(ConstFunction1d.class);
        d_valFld = registerEd(
                MerlinValueFields.udFld(SIUS.newud(0.0, prop.y.unitType), prop.y.filter, prop.y.unitType));

        GridBagHelper helper = new GridBagHelper(this);
        add(helper);
        helper.finalizeRows();
    }

    @Override
    public void add(GridBagHelper helper) {
        helper.add(d_valFld, GridBagHelper.Fill.HORIZONTAL);
    }

    @Override
    protected void loadValue(ConstFunction1d val) {
        d_valFld.setValue(val.val);
    }

    @Override
    protected ConstFunction1d saveValue() {
        return new ConstFunction1d(d_valFld.getValue());
    }
}
