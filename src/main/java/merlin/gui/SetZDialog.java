/*
 * Builds an OK/Cancel "Set Z" dialog that shows the selection's Z bounds read-only, a flatten
 * checkbox, a combo box of move options, and a card panel showing the length fields for the chosen
 * option. load copies an IPropertySet into the controls and save reads them back into a new
 * PropertySet under the PROP_ keys, so the two round-trip. Toggling the checkbox calls
 * updateChoices, which refills the combo box while keeping the selection when possible. Two item
 * listeners on the combo box refresh its tooltip and switch the visible card, and every tooltip
 * depends on whether flattening is selected.
 */
package merlin.gui;

import static merlin.Intl.intl;
import static thunderheadeng.gui.GridBagUtil.addGlue;
import static thunderheadeng.gui.ValueFields.udFld;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.ItemEvent;
import java.util.Arrays;
import java.util.Collection;
import java.util.function.Function;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import merlin.unitsystem.UnitSystem;

import org.jscience.physics.units.SI;

import thunderheadeng.gui.GridBagHelper;
import thunderheadeng.gui.TitleSeparator;
import thunderheadeng.gui.ValueField;
import thunderheadeng.gui.guiCheckBox;
import thunderheadeng.gui.guiComboBox;
import thunderheadeng.gui.guiDialog;
import thunderheadeng.gui.guiPanel;
import thunderheadeng.units.IUnitSrc;
import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.IPropertySet;
import thunderheadeng.util.PropertySet;
import thunderheadeng.util.theUtil;

/**
 * Dialog for the "Set Z" command.
 *
 */
public class SetZDialog extends guiDialog {

    /**
     * Property keys with distinct indices 0 to 5; their defaults are MOVE_ABS, no flattening, and
     * zero metres for each length.
     */
    public static final IPropertySet.Prop<MoveOption> PROP_MOVE_OPTION = new IPropertySet.Prop<>(0, MoveOption.MOVE_ABS);
    public static final IPropertySet.Prop<Boolean> PROP_FLATTEN = new IPropertySet.Prop<>(1, false);
    public static final IPropertySet.Prop<UnitDouble> PROP_MOVE_TO_LOCATION = new IPropertySet.Prop<>(2, new UnitDouble(0, SI.METER));
    public static final IPropertySet.Prop<UnitDouble> PROP_OFFSET_LOCATION = new IPropertySet.Prop<>(3, new UnitDouble(0, SI.METER));
    public static final IPropertySet.Prop<UnitDouble> PROP_MULTIPLE_OFFSET = new IPropertySet.Prop<>(4, new UnitDouble(0, SI.METER));
    public static final IPropertySet.Prop<UnitDouble> PROP_MULTIPLE_SCALE = new IPropertySet.Prop<>(5, new UnitDouble(0, SI.METER));

    /**
     * Fixed at true, so the flatten checkbox is always added to the layout and save always reads
     * its state.
     */
    private final boolean d_anyHeight = true;   // the constructor argument is ignored

    // components
    private final ValueField<UnitDouble> d_boundsMinZ;
    /**
     * Both bounds fields are disabled in the constructor and only display the values passed in.
     */
    private final ValueField<UnitDouble> d_boundsMaxZ;
    private final guiComboBox<MoveOption> d_moveChoices;

    private final guiCheckBox d_flattenCB;

    private final ValueField<UnitDouble> d_absZ;
    private final ValueField<UnitDouble> d_relZ;
    private final ValueField<UnitDouble> d_multipleOffset;
    private final ValueField<UnitDouble> d_multipleScale;


    /**
     * Each option has combo text in desc and separate tooltips for the flattened and unflattened
     * cases; flattenOnly is false for all three, so the filter in updateChoices keeps every
     * option.
     */
    public enum MoveOption {

        MOVE_ABS(false, intl("Absolute Z"), intl("Moves all flattened objects to an absolute Z location."), intl("Moves the bottom of all objects to an absolute Z location.")),
        MOVE_REL(false, intl("Z Offset"), intl("Moves each object by a Z distance.")),
        MOVE_TO_MULTIPLE(false, intl("Z Multiple"), intl("Moves each flattened object to the nearest multiple of a Z location."), intl("Moves the bottom of each object to the nearest multiple of a Z location."));

        public final boolean flattenOnly;
        public final String desc;
        public final String flattenTT;
        public final String unflattenTT;

        /**
         * Uses one tooltip for both checkbox states, as MOVE_REL does.
         */
        MoveOption(boolean flattenOnly, String desc, String flattenTT) {
            this(flattenOnly, desc, flattenTT, flattenTT);
        }

        MoveOption(boolean flattenOnly, String desc, String flattenTT, String unflattenTT) {
            this.flattenOnly = flattenOnly;
            this.desc = desc;
            this.flattenTT = flattenTT;
            this.unflattenTT = unflattenTT;
        }

    }

    public SetZDialog(Window owner, UnitDouble boundsMinZ, UnitDouble boundsMaxZ, boolean anyHeight) {
        super(owner, intl("Set Z"), OK | CANCEL);

        // All six length fields share this unit source, so they display in the same length unit.
        IUnitSrc lengthSrc = UnitSystem.getType(UnitSystem.LENGTH, true);

        d_boundsMinZ = udFld(boundsMinZ, lengthSrc);
        d_boundsMinZ.setEnabled(false);
        d_boundsMaxZ = udFld(boundsMaxZ, lengthSrc);
        d_boundsMaxZ.setEnabled(false);

        d_flattenCB = new guiCheckBox(intl("Flatten Objects"));
        d_flattenCB.setToolTipText(intl("Whether to flatten the geometry of the selected objects."));
        d_flattenCB.addItemListener(e -> updateChoices());

        d_moveChoices = new guiComboBox<>();
        // Renders each option by its desc instead of the enum name, with a row tooltip chosen by
        // the checkbox state at render time.
        d_moveChoices.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                // Get the renderer component from parent class
                Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                MoveOption option = (MoveOption) value;
                setText(option.desc);
                setToolTipText(d_flattenCB.isSelected() ? option.flattenTT : option.unflattenTT);
                return c;
            }
        });
        d_moveChoices.addItemListener((ItemEvent e) -> {
            // A selection change also fires DESELECTED for the old item; filtering on SELECTED
            // refreshes once, for the new item.
            if (e.getStateChange() == ItemEvent.SELECTED) {
                updateTooltip();
            }
        });

        d_absZ = udFld(lengthSrc);
        d_relZ = udFld(lengthSrc);
        d_multipleOffset = udFld(lengthSrc);
        d_multipleScale = udFld(lengthSrc);

        guiPanel absPanel = new guiPanel();
        GridBagHelper gbh = new GridBagHelper(absPanel);
        {
            gbh.addRow(new Object[]{intl("Z = "), d_absZ, 0});
            gbh.finalizeRows();
        }

        guiPanel relPanel = new guiPanel();
        gbh = new GridBagHelper(relPanel);
        {
            gbh.addRow(new Object[]{intl("Z Distance:"), d_relZ, 0});
            gbh.finalizeRows();
        }

        guiPanel multiplePanel = new guiPanel();
        gbh = new GridBagHelper(multiplePanel);
        {
            gbh.addRow(new Object[]{intl("Z Offset:"), d_multipleOffset, 0});
            gbh.addRow(new Object[]{intl("Z Multiplier:"), d_multipleScale, 0});
            gbh.finalizeRows();
        }

        // Identity wrapper: each panel is added to the card panel unchanged.
        Function<guiPanel, guiPanel> wrapper = p -> {return p;};

        // one card per move option, switched by the combo box
        CardLayout cl = new CardLayout();
        guiPanel moveToPanel = new guiPanel(cl);
        // Cards are named by enum constant name so the listener below can show a card straight
        // from the selected item.
        moveToPanel.add(wrapper.apply(absPanel), MoveOption.MOVE_ABS.name());
        moveToPanel.add(wrapper.apply(relPanel), MoveOption.MOVE_REL.name());
        moveToPanel.add(wrapper.apply(multiplePanel), MoveOption.MOVE_TO_MULTIPLE.name());

        // Keeps the visible card in step with the combo box, e.g. choosing MOVE_TO_MULTIPLE shows
        // the offset and multiplier fields.
        d_moveChoices.addItemListener((ItemEvent e) -> {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                cl.show(moveToPanel, ((MoveOption) e.getItem()).name());
            }
        });


        guiPanel overall = getDialogPane();
        {
            gbh = new GridBagHelper(overall);
            gbh.addFilledRow(new TitleSeparator(intl("Selection Bounds")));

            guiPanel boundsPanel = new guiPanel();
            {
                GridBagHelper gbh2 = new GridBagHelper(boundsPanel);
                gbh2.addRow(new Object[]{intl("Min. Z:"), d_boundsMinZ, 0});
                gbh2.addRow(new Object[]{intl("Max. Z:"), d_boundsMaxZ, 0});
                gbh2.finalizeRows();
            }
            // Indents the bounds fields beneath their separator title.
            gbh.indent();
            gbh.addFilledRow(boundsPanel);
            gbh.unindent();

            if (d_anyHeight) {
                gbh.addRow(new Object[]{d_flattenCB, 0});
            }
            gbh.addRow(new Object[]{intl("Move to:"), d_moveChoices, 0});
            gbh.indent();
            gbh.addFilledRow(moveToPanel);
            gbh.unindent();
            gbh.finalizeRows();
            addGlue(overall);
        }
        // Fills the still-empty combo box; with no prior selection and the checkbox clear, the
        // first option, MOVE_ABS, ends up selected.
        updateChoices();
    }

    /**
     * Apply any stored values to the dialog's internal UI components.
     * @param props the stored values
     */
    public void load(IPropertySet props) {
        d_moveChoices.setSelectedItem(props.get(PROP_MOVE_OPTION));
        // If this changes the checkbox state, its listener already runs updateChoices; the
        // explicit calls below also cover the case where the state does not change.
        d_flattenCB.setSelected(props.get(PROP_FLATTEN));

        d_absZ.setValue(props.get(PROP_MOVE_TO_LOCATION));
        d_relZ.setValue(props.get(PROP_OFFSET_LOCATION));
        d_multipleOffset.setValue(props.get(PROP_MULTIPLE_OFFSET));
        d_multipleScale.setValue(props.get(PROP_MULTIPLE_SCALE));

        updateChoices();
        // Run after updateChoices so the tooltip matches the final selection and checkbox state.
        updateTooltip();
    }

    public IPropertySet save() {
        IPropertySet props = new PropertySet();
        // Stores the selected MoveOption itself, which load later passes back to setSelectedItem.
        props.set(PROP_MOVE_OPTION, d_moveChoices.getSelectedItem());

        // Saves false whenever the checkbox is hidden; with d_anyHeight true it saves the checkbox
        // state.
        boolean isFlatten = d_anyHeight ? d_flattenCB.isSelected() : false;
        props.set(PROP_FLATTEN, isFlatten);

        props.set(PROP_MOVE_TO_LOCATION, d_absZ.getValue());
        props.set(PROP_OFFSET_LOCATION, d_relZ.getValue());
        props.set(PROP_MULTIPLE_OFFSET, d_multipleOffset.getValue());
        props.set(PROP_MULTIPLE_SCALE, d_multipleScale.getValue());

        return props;
    }

    private void updateTooltip() {
        // Expects a selected item, which updateChoices provides after construction.
        MoveOption option = (MoveOption) d_moveChoices.getSelectedItem();
        d_moveChoices.setToolTipText(d_flattenCB.isSelected() ? option.flattenTT : option.unflattenTT);
    }

    /**
     * Rebuild the move choices according to the flatten checkbox state.
     */
    private void updateChoices() {
        // Remembers the current choice so it survives the item rebuild; it is null on the first
        // call from the constructor.
        MoveOption option = (MoveOption) d_moveChoices.getSelectedItem();

        if (d_flattenCB.isSelected()) {
            d_moveChoices.setItems(MoveOption.values());
            d_moveChoices.setSelectedItem(option);
        } else {
            // Without flattening, only options whose flattenOnly is false are offered.
            Collection<MoveOption> options = theUtil.filter(Arrays.asList(MoveOption.values()), o -> {return !o.flattenOnly;});
            d_moveChoices.setItems(options);
            if (!options.contains(option)) {
                // Falls back to the first remaining option when the previous choice is filtered
                // out or null; with every flattenOnly false, options is never empty.
                option = options.iterator().next();
            }
            d_moveChoices.setSelectedItem(option);
        }
    }

}
