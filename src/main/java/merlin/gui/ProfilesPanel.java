/*
 * Editor panel for one occupant profile, driven by ManagerDlg through IEditor. init loads a
 * profile's properties into the fields, the colour and model buttons edit held values, and preview
 * or commit write everything back through apply. Curve and function editors live in
 * insertion-ordered maps keyed by property, so one map drives layout, loading and writing in the
 * same order. commit runs apply as one undo group under the model's write lock, while preview
 * applies to prof.clone().
 */
package merlin.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Window;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.vecmath.Point3f;

import merlin.Intl;
import merlin.MerlinApp;
import merlin.actions.AMerlinOp;
import merlin.actions.UIHook;
import merlin.actions.Undo;
import merlin.data.MerlinData;
import merlin.data.egress.agents.OccProfile;
import merlin.data.property.Function1dProp;
import merlin.data.stat.ICurve;
import merlin.data.stat.IUrn;
import merlin.data.stat.Urn;
import merlin.data.value.IFunction1d;
import merlin.gui.stat.CompactCurvePnl;
import merlin.gui.value.Function1dEditorFactory;
import merlin.gui.value.PopupValEditor;
import merlin.unitsystem.UnitSystem;

import thunderheadeng.gui.GridBagHelper;
import thunderheadeng.gui.IEditor;
import thunderheadeng.gui.guiDialog;
import thunderheadeng.gui.guiLabel;
import thunderheadeng.gui.guiPanel;
import thunderheadeng.gui.guiTextField;
import thunderheadeng.util.IPropertySet.Prop;

/**
 * Edits one occupant profile: its description, colour and 3D models, its distributed values (speed, size, times) in
 * curve editors and its speed functions in function editors.   Commit writes them to the profile, undoably.
 */
public class ProfilesPanel extends guiPanel implements IEditor<OccProfile> {
  private final Window d_owner;
  private final guiLabel d_name = new guiLabel();
  private final guiTextField d_desc = new guiTextField();
  private final JButton d_color = new JButton(Intl.intl("Color..."));
  private final JButton d_models = new JButton(Intl.intl("3D Models..."));
  private final Map<Prop<ICurve>, CompactCurvePnl> d_curves = new LinkedHashMap<>();
  private final Map<Function1dProp, PopupValEditor<IFunction1d>> d_funcs = new LinkedHashMap<>();
  /**
   * These hold the edited colour and model urn between init and apply, and stay null until init
   * loads a profile; init(null) disables the buttons that read them.
   */
  private Point3f d_colorVal;
  private IUrn<String> d_modelsVal;

  public ProfilesPanel(Window owner) {
    d_owner = owner;
    // These calls must come before the layout loops below, because they fill the maps that layout,
    // init and apply iterate; their order sets the row order.
    curve(OccProfile.PROP_MAXVEL, Intl.intl("Speed"), UnitSystem.SPEED);
    curve(OccProfile.PROP_DIAMETER, Intl.intl("Shoulder Width"), UnitSystem.LENGTH);
    curve(OccProfile.PROP_HEIGHT, Intl.intl("Height"), UnitSystem.LENGTH);
    curve(OccProfile.PROP_ACCEL_TIME, Intl.intl("Acceleration Time"), UnitSystem.TIME);
    curve(OccProfile.PROP_PERSIST_TIME, Intl.intl("Persist Time"), UnitSystem.TIME);
    curve(OccProfile.PROP_COLLISION_RESPONSE_TIME, Intl.intl("Collision Response Time"), UnitSystem.TIME);
    curve(OccProfile.PROP_BOUNDARY_LAYER, Intl.intl("Boundary Layer"), UnitSystem.LENGTH);
    curve(OccProfile.PROP_MIN_SQUEEZE_FACTOR, Intl.intl("Min. Squeeze Factor"), UnitSystem.FRACTION);
    curve(OccProfile.PROP_SLOW_FACTOR, Intl.intl("Slow Factor"), UnitSystem.FRACTION);
    function(OccProfile.PROP_FUNDAMENTAL, OccProfile.PROP_FUNDAMENTAL.desc);
    function(OccProfile.PROP_STAIR_SPEED_UP, Intl.intl("Stairs") + ", " + OccProfile.PROP_STAIR_SPEED_UP.desc);
    function(OccProfile.PROP_STAIR_SPEED_DOWN, Intl.intl("Stairs") + ", " + OccProfile.PROP_STAIR_SPEED_DOWN.desc);
    function(OccProfile.PROP_RAMP_SPEED_UP, Intl.intl("Ramps") + ", " + OccProfile.PROP_RAMP_SPEED_UP.desc);
    function(OccProfile.PROP_RAMP_SPEED_DOWN, Intl.intl("Ramps") + ", " + OccProfile.PROP_RAMP_SPEED_DOWN.desc);


    d_color.addActionListener(e -> {
      Color c = JColorChooser.showDialog(this, Intl.intl("Profile Color"),
                                         new Color(d_colorVal.x, d_colorVal.y, d_colorVal.z));
      if (c != null) {
        // The chooser returns components in 0..1, so pure red is stored as (1, 0, 0); a cancelled
        // chooser returns null and leaves both the value and the modified flag alone.
        float[] rgb = c.getRGBColorComponents(null);
        d_colorVal = new Point3f(rgb[0], rgb[1], rgb[2]);
        setModified(true);
      }
    });
    d_models.addActionListener(e -> {
      OccModelChooser chooser = new OccModelChooser(d_owner, OccProfile.getDefault3dModels());
      // The chooser opens with the current urn's distinct models selected. On OK they are replaced
      // by a new Urn that draws uniformly over the returned list, so any earlier unequal weights
      // are lost.
      chooser.selectModels(d_modelsVal.getWeights().keySet(), true);
      if (chooser.doModal() == guiDialog.OK) {
        d_modelsVal = new Urn<String>(chooser.getSelectedModels());
        setModified(true);
      }
    });

    GridBagHelper gbh = new GridBagHelper(this);
    gbh.addRow(Intl.intl("Name:"), d_name);
    gbh.addRow(Intl.intl("Description:"), d_desc);
    gbh.addRow(Intl.intl("Appearance:"), d_color, d_models);
    // Row labels come from each editor's component name, which curve() and function() set to the
    // same text.
    for (Map.Entry<Prop<ICurve>, CompactCurvePnl> e : d_curves.entrySet()) {
      gbh.addRow(e.getValue().getName() + ":", e.getValue());
    }
    for (Map.Entry<Function1dProp, PopupValEditor<IFunction1d>> e : d_funcs.entrySet()) {
      gbh.addRow(e.getValue().getName() + ":", e.getValue());
    }
    gbh.finalizeRows();
    // init(null) runs last so the new panel starts disabled and unmodified; it disables only
    // components already added, so it must follow the rows.
    init(null);
  }

  private void curve(Prop<ICurve> prop, String name, int unitType) {
    CompactCurvePnl pnl = new CompactCurvePnl(name, unitType);
    pnl.setName(name);
    d_curves.put(prop, pnl);
  }

  private void function(Function1dProp prop, String name) {
    // The editor factory reads the value back through d_funcs when the popup asks for it, not a
    // value captured here, so it starts from what init or an earlier edit left.
    PopupValEditor<IFunction1d> ed = new PopupValEditor<IFunction1d>(PopupValEditor.Mode.HTML, IFunction1d.class, name,
        () -> Function1dEditorFactory.nonNullable(prop, false, () -> d_funcs.get(prop).getValue(),
                                                  Function1dEditorFactory.ALL_TYPES),
        v -> Function1dEditorFactory.format(prop, v));
    ed.setName(name);
    d_funcs.put(prop, ed);
  }

  @Override
  public void init(OccProfile prof) {
    // A null profile disables the panel and each direct child but leaves the fields showing their
    // last values.
    setEnabled(prof != null);
    for (Component c : getComponents()) {
      c.setEnabled(prof != null);
    }
    if (prof != null) {
      d_name.setText(prof.getName());
      d_desc.setText(prof.getProperty(OccProfile.PROP_DESC));
      d_colorVal = prof.getProperty(OccProfile.PROP_COLOR);
      d_modelsVal = prof.getProperty(OccProfile.PROP_OCCMODEL);
      for (Map.Entry<Prop<ICurve>, CompactCurvePnl> e : d_curves.entrySet()) {
        e.getValue().setValue(prof.getProperty(e.getKey()));
      }
      for (Map.Entry<Function1dProp, PopupValEditor<IFunction1d>> e : d_funcs.entrySet()) {
        e.getValue().setValue(prof.getProperty(e.getKey()));
      }
    }
    // Loading counts as unmodified, so ManagerDlg.preSave won't commit a profile that was only
    // viewed.
    setModified(false);
  }

  @Override
  public OccProfile preview(OccProfile prof) {
    // apply writes to the object returned by prof.clone(), with no write lock or undo entry.
    OccProfile copy = prof.clone();
    apply(copy);
    return copy;
  }

  /** Writes the edited values to prof (undoably, as one "Edit Profile" step). */
  @Override
  public OccProfile commit(final OccProfile prof) {
    UIHook.run(this, "ProfilesPanel.commit", new AMerlinOp() {
      @Override
      public void run(MerlinApp app, MerlinData md) {
        md.beginWrite();
        try {
          Undo.begin(Intl.intl("Edit Profile"));
          // The restore entry for prof is inserted before apply modifies it. Both sit between
          // Undo.begin and Undo.end, under the write lock that finally releases.
          Undo.insertUndoEntry_restore(md, prof);
          apply(prof);
          Undo.end(md);
        } finally {
          md.endWrite();
        }
      }
    }, 2);
    // Clearing the flag stops ManagerDlg from committing the same edits again on the next
    // selection change or OK.
    setModified(false);
    return prof;
  }

  /**
   * Writes the description, colour and model urn, then each curve and function property in map
   * order. It takes no lock and records no undo itself, so commit supplies those and preview uses
   * a clone.
   */
  private void apply(OccProfile prof) {
    prof.setProperty(OccProfile.PROP_DESC, d_desc.getText());
    prof.setProperty(OccProfile.PROP_COLOR, d_colorVal);
    prof.setProperty(OccProfile.PROP_OCCMODEL, d_modelsVal);
    for (Map.Entry<Prop<ICurve>, CompactCurvePnl> e : d_curves.entrySet()) {
      prof.setProperty(e.getKey(), e.getValue().getValue());
    }
    for (Map.Entry<Function1dProp, PopupValEditor<IFunction1d>> e : d_funcs.entrySet()) {
      prof.setProperty(e.getKey(), e.getValue().getValue());
    }
  }

  @Override
  public guiPanel getEditorPanel() {
    // The panel is its own editor panel, so ManagerDlg lays out and validates this same component.
    return this;
  }
}
