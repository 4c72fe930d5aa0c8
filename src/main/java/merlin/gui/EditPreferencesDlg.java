/*
 * Edits the application preferences held in MerlinPrefs. The constructor only builds the controls
 * and a sectioned GridBagHelper layout. init copies the stored values into the controls and clears
 * the modified state, and commit writes the control values back. init must run before commit,
 * because commit relies on isModified to decide whether the skinning choice, buffer size and
 * autosave interval are written or reported. commit adds each preference it reports as changed to
 * the caller's set, so callers can react only to those.
 */
package merlin.gui;

import java.awt.Component;
import java.util.Objects;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JFrame;

import merlin.Intl;
import merlin.MerlinApp;
import merlin.MerlinPrefs;

import org.jscience.physics.units.NonSI;

import thunderheadeng.gui.GridBagHelper;
import thunderheadeng.gui.LinkStatus;
import thunderheadeng.gui.TitleSeparator;
import thunderheadeng.gui.ValueField;
import thunderheadeng.gui.ValueFields;
import thunderheadeng.gui.guiButtonGroup;
import thunderheadeng.gui.guiCheckBox;
import thunderheadeng.gui.guiDialog;
import thunderheadeng.gui.guiLabel;
import thunderheadeng.gui.guiRadioButton;
import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.DoubleVR;
import thunderheadeng.util.TeciProps;

/**
 * <p>
 * EditPreferencesDlg is a guiDialog for editing the Merlin Preferences.
 *
 */
public class EditPreferencesDlg extends guiDialog
{

    private guiCheckBox d_anoCk = new guiCheckBox(Intl.intl("Annotate Object Paths"));
    private guiCheckBox d_useVertBuffs = new guiCheckBox(Intl.intl("Use Vertex Buffers"));
    private guiRadioButton d_animateInSoftware = new guiRadioButton(Intl.intl("Animate Characters in Software"));
    private guiRadioButton d_animateInHardware = new guiRadioButton(Intl.intl("Animate Characters in Hardware"));
    /**
     * Shown in kilobytes while the stored preference is in bytes; init and commit convert between
     * the two.
     */
    private ValueField<Integer> d_maxVBSizeFld = ValueFields.intFld();
    private final guiCheckBox d_autosaveCB;
    private final ValueField<UnitDouble> d_autosaveIntervalFld;
    private final guiCheckBox d_backupCB;
    private final ValueField<Double> d_displayEdgeError;
    private final ValueField<Double> d_displayFaceError;

    public EditPreferencesDlg(JFrame parent)
    {
        super(parent, Intl.intl("Preferences"), OK | CANCEL);
        d_animateInHardware.setToolTipText(Intl.intl("Requires graphic driver support for GLSL 1.40 or higher"));
        // Groups the two skinning radio buttons; init later selects exactly one of them.
        new guiButtonGroup(new AbstractButton[]{d_animateInHardware, d_animateInSoftware});

        d_autosaveCB = new guiCheckBox(Intl.intl("Autosave:"));
        // The interval defaults to 10, is held in minutes and is constrained by a range above
        // zero.
        d_autosaveIntervalFld = ValueFields.udFld(10.0, DoubleVR.above(0.0, false), NonSI.MINUTE);
        LinkStatus.link(d_autosaveCB, new Component[]{d_autosaveIntervalFld});

        d_backupCB = new guiCheckBox(Intl.intl("Create Backup on Open"));

        d_displayEdgeError = ValueFields.doubleFld(DoubleVR.above(0.0, false));
        d_displayFaceError = ValueFields.doubleFld(DoubleVR.above(0.0, false));

        guiLabel lbl1 = new guiLabel(Intl.intl("Curve error:"));
        lbl1.setToolTipText(Intl.intl("Sets the amount of error when displaying curved CAD lines."));
        guiLabel lbl2 = new guiLabel(Intl.intl("Face error:"));
        lbl2.setToolTipText(Intl.intl("Sets the amount of error when displaying curved CAD faces."));

        GridBagHelper h = new GridBagHelper(getDialogPane());
        h.addFilledRow(new TitleSeparator(Intl.intl("File Backup")));
        h.indent();
        h.addRow(new Object[]
        {
            d_autosaveCB, d_autosaveIntervalFld, 0
        });
        h.addRow(new Object[]
        {
            d_backupCB, 0
        });
        h.unindent();

        h.addFilledRow(new TitleSeparator(Intl.intl("Results")));
        h.indent();
        h.addRow(new Object[]
        {
            d_anoCk, 0
        });
        h.unindent();

        h.addFilledRow(new TitleSeparator(Intl.intl("Display")));
        h.indent();
        h.addRow(new Object[]
        {
            lbl1, d_displayEdgeError, 0
        });
        h.addRow(new Object[]
        {
            lbl2, d_displayFaceError, 0
        });
        h.unindent();

        h.addFilledRow(new TitleSeparator(Intl.intl("Graphics")));
        h.indent();
        h.addRow(new Object[]
        {
            d_animateInHardware, 0
        });
        h.addRow(new Object[]
        {
            d_animateInSoftware, 0
        });
        h.addRow(new Object[]
        {
            d_useVertBuffs, 0
        });
        h.addRow(new Object[]
        {
            Intl.intl("Max. Grahics Buffer Size (KB):"), 5, d_maxVBSizeFld
        });
        h.unindent();
        h.finalizeRows();
    }

    public void init(MerlinApp app)
    {
        d_anoCk.setSelected(MerlinPrefs.getBoolean(MerlinPrefs.KEY_ANNOTATE));
        d_useVertBuffs.setSelected(MerlinPrefs.getBoolean(MerlinPrefs.KEY_USEVERTEXBUFFERS));

        // Software skinning is selected whenever the GLSL 1.40 preference is false.
        if (MerlinPrefs.getBoolean(MerlinPrefs.KEY_HARDWARE_SKINNING_GLSL140))
        {
            d_animateInHardware.setSelected(true);
        }
        else
        {
            d_animateInSoftware.setSelected(true);
        }

        // Integer division truncates: a stored 67,108,864 bytes shows as 65536, while 1,500 bytes
        // shows as 1; commit leaves the stored value untouched unless this field is edited.
        d_maxVBSizeFld.setValue((int) (MerlinPrefs.getLong(MerlinPrefs.KEY_RFIXED_MAX_VB_SIZE) / 1024));

        d_autosaveCB.setSelected(MerlinPrefs.getBoolean(MerlinPrefs.BACKUP_AUTOSAVE));
        d_autosaveIntervalFld.setValue(MerlinPrefs.getUnitDouble(MerlinPrefs.BACKUP_AUTOSAVE_INTERVAL, NonSI.MINUTE));
        d_backupCB.setSelected(MerlinPrefs.getBoolean(MerlinPrefs.BACKUP_BACKUPONOPEN));

        d_displayEdgeError.setValue(MerlinPrefs.getDouble(MerlinPrefs.DISPLAY_EDGE_ERROR));
        d_displayFaceError.setValue(MerlinPrefs.getDouble(MerlinPrefs.DISPLAY_FACE_ERROR));

        // Called after all values are loaded so that loading itself is not treated as an edit.
        setModified(false);
    }

    /**
     * Always stores the value, but records prop in changedProps only when it differs from the
     * current preference; Objects.equals handles nulls, and the set absorbs duplicates.
     */
    private static <T> void set(TeciProps.Prop<T> prop, T value, Set<TeciProps.Prop<?>> changedProps)
    {
        T old = MerlinPrefs.get(prop);
        if (!Objects.equals(old, value))
        {
            changedProps.add(prop);
        }
        MerlinPrefs.set(prop, value);
    }

    public void commit(MerlinApp app, Set<TeciProps.Prop<?>> changedProps)
    {
        set(MerlinPrefs.KEY_ANNOTATE, d_anoCk.isSelected(), changedProps);
        set(MerlinPrefs.KEY_USEVERTEXBUFFERS, d_useVertBuffs.isSelected(), changedProps);

        // The skinning preferences are written only when either radio button was edited; writing
        // them also forces the VP10 skinning flag to false, so choosing either option clears it.
        if (d_animateInHardware.isModified() || d_animateInSoftware.isModified())
        {
            set(MerlinPrefs.KEY_HARDWARE_SKINNING_VP10, false, changedProps);
            set(MerlinPrefs.KEY_HARDWARE_SKINNING_GLSL140, d_animateInHardware.isSelected(), changedProps);
        }

        // Multiplying by 1024L widens to long before the product, so large KB values do not
        // overflow int; for example, 65536 becomes 67,108,864.
        if (d_maxVBSizeFld.isModified())
        {
            set(MerlinPrefs.KEY_RFIXED_MAX_VB_SIZE, d_maxVBSizeFld.getValue() * 1024L, changedProps);
        }

        set(MerlinPrefs.DISPLAY_EDGE_ERROR, d_displayEdgeError.getValue(), changedProps);
        set(MerlinPrefs.DISPLAY_FACE_ERROR, d_displayFaceError.getValue(), changedProps);

        set(MerlinPrefs.BACKUP_AUTOSAVE, d_autosaveCB.isSelected(), changedProps);
        // The interval is judged by its edit state rather than by its value, so an edited field
        // counts as changed even if it ends at the old number; it is written in minutes on every
        // commit.
        if (d_autosaveIntervalFld.isModified())
        {
            changedProps.add(MerlinPrefs.BACKUP_AUTOSAVE_INTERVAL);
        }
        MerlinPrefs.set(MerlinPrefs.BACKUP_AUTOSAVE_INTERVAL, d_autosaveIntervalFld.getValue(), NonSI.MINUTE);
        set(MerlinPrefs.BACKUP_BACKUPONOPEN, d_backupCB.isSelected(), changedProps);
    }
}
