/*
 * Runs the interactive import command. It gathers every registered importer's filters for the
 * open-file dialog, picks the first importer whose filter matches the chosen extension, and reuses
 * or creates options cached per importer and extension. A location card asking whether to import
 * into a new or the current model is placed in front of the importer's own card and shown in a
 * wizard. open then reads the file under a read lock, prunes the tree, and under a write lock adds
 * the used new materials and the geometry as one undo step. The finally block in run removes the
 * session's option entries whether the import succeeds, fails or is cancelled.
 */
package merlin.actions.importgeom;

import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;

import merlin.Intl;
import merlin.MerlinApp;
import merlin.actions.AMerlinOp;
import merlin.actions.CancelledException;
import merlin.actions.New;
import merlin.actions.UIHook;
import merlin.actions.Undo;
import merlin.data.IMerlinObj;
import merlin.data.MerlinData;
import merlin.data.material.Material;
import merlin.gui.guiUtil;
import merlin.mv.ModelView;

import thunderheadeng.gui.GridBagHelper;
import thunderheadeng.gui.guiButtonGroup;
import thunderheadeng.gui.guiDialog;
import thunderheadeng.gui.guiRadioButton;
import thunderheadeng.gui.wizard.AWizardCard;
import thunderheadeng.gui.wizard.WizardDlg;
import thunderheadeng.io.FilenameManager;
import thunderheadeng.util.IPropertySet;
import thunderheadeng.util.IdentityHashSet;
import thunderheadeng.util.LinkedIdentityHashSet;
import thunderheadeng.util.Pair;

public class Import extends AMerlinOp {

  public static final Object MODEL_IMPORTED = "Import.MODEL_IMPORTED";

  public static final javax.swing.Icon ICON = UIHook.loadIcon("thunderheadeng/gui/graphics/Import16.gif");

  public static final UIHook UI_HOOK = new UIHook(new Import(),
      Intl.intl("&Import...,-,Import File,Import File"), ICON);

  private static final List<IImporter> s_importers = new ArrayList<>();
  /**
   * Options outlive a single run, so choices made in the wizard are offered again the next time
   * the same importer and extension are used.
   */
  private static final Map<Pair<IImporter, String>, ImportOptions> s_cachedOptions = new HashMap<>();

  static {
    // Registration order decides which importer wins when two advertise the same extension,
    // because run takes the first match.
    registerImporter(new ImportPSM());
    registerImporter(new ImportCAD());
  }

  public static void registerImporter(final IImporter importer) {
    s_importers.add(importer);
  }

  @Override
  public void run(final MerlinApp app, final MerlinData md) {
    // get filter list
    final List<String> file_extensions = new ArrayList<>();
    // Each importer's array is appended whole, so the dialog receives all extension/description
    // pairs in registration order.
    for (final IImporter importer : s_importers)
      file_extensions.addAll(Arrays.asList(importer.getFileFilters()));

    // choose model file
    final File file = guiUtil.getOpenFile(app, md, "LastDir.Open", file_extensions.toArray(new String[file_extensions.size()]));
    if (file == null)
      return;
    final String path = file.getAbsolutePath();

    // get file type
    final String extension = FilenameManager.getExtension(path);
    // A file without an extension cannot be matched against any filter, so the user is told and
    // nothing else happens.
    if (extension.isEmpty()) {
      final String msg = Intl.intl("Could not determine file type.");
      guiDialog.showInvalidEntryMessage(app.getActiveFrame(), msg);
      return;
    }

    // choose importer
    IImporter importer = null;
    for (final IImporter i : s_importers) {
      final String[] filters = i.getFileFilters();
      // filters alternate extension and description
      for (int j = 0; j < filters.length; j += 2) {
        // Only the even indices hold extensions, and the match ignores case; for example a chosen
        // "FDS" matches the "fds" entry at index 2 of ImportPSM's list.
        if (extension.equalsIgnoreCase(filters[j])) {
          importer = i;
          break;
        }
      }
      if (importer != null)
        break;
    }
    assert (importer != null);
    if (importer == null) {
      return;
    }

    ImportOptions props = null;
    app.beginWaitCursor();
    try {
      // get cached options
      props = s_cachedOptions.get(new Pair<>(importer, extension));
      if (props == null) {
        props = new ImportOptions(md);
        // Defaults are seeded only when the options are first created for this importer/extension
        // pair, never on later runs.
        importer.initDefaultOptions(md, extension, props);
        s_cachedOptions.put(new Pair<>(importer, extension), props);
      }

      // select file
      try {
        // reset stores the new file and discards the lazily built material cache, so the cache is
        // rebuilt from the model's current materials.
        props.reset(file);
      }
      catch (final IOException e) {
        showError(app, file.getAbsolutePath(), e);
        return;
      }

      // get card
      AWizardCard<IPropertySet> card = importer.getCard(props);
      // Wrapping always yields a card, so the location question is asked even when an importer,
      // such as ImportPSM, returns no card; a null importer card makes WhereCard the last page.
      card = new WhereCard(card, file);

      // present wizard
      if (card != null) {
        final WizardDlg wizard = new WizardDlg(app.getActiveFrame(), Intl.intl("Import"),
            String.format(Intl.intl("Import %s"), file.getName()), card);
        wizard.init(props);
        // Any result other than OK stops the import, and the finally block still cleans up.
        if (wizard.doModal() != guiDialog.OK)
          return;
      }

      // import!
      open(app, md, file.getPath(), importer, props);
    }
    finally {
      // The option set's own entries are removed first, then the importer's entries, and the wait
      // cursor is ended last.
      props.cleanup();
      importer.cleanup(props);
      app.endWaitCursor();
    }
  }

  /**
   * Returns false when the save prompt is cancelled, when reading is cancelled, or after showing
   * any other error; returns true when the import finishes or the file yields no geometry.
   */
  public static boolean open(final MerlinApp app, final MerlinData md, final String path, final IImporter importer,
      final ImportOptions props) {

    app.beginWaitCursor();
    try {
      // prompt to save
      if (props.get(ImportOptions.NEW_MODEL)) {
        // A false result means the user cancelled the save prompt, so nothing is read.
        if (!app.promptSaveIfModified())
          return false; // CANCEL
      }

      // import the model data
      final IImporter.Result result;
      // The read lock is held only while the importer reads and is released even if reading
      // throws.
      md.beginRead();
      try {
        result = importer.read(app, path, props);
      }
      finally {
        md.endRead();
      }
      // If pruning leaves nothing, the method returns before the write lock, so no new model is
      // created, no undo step is opened and the model is unchanged.
      result.root.prune();
      if (result.root.isEmpty())
        return true;

      // get materials
      final Set<IMerlinObj> used_mats = new IdentityHashSet<>();
      ImportUtil.getUsedMaterials(result.root.getMembers(), used_mats);

      // The added materials are those registered in the session's material cache during the read;
      // retainAll keeps only those referenced by the imported geometry, comparing by identity and
      // keeping insertion order.
      final Set<Material> materials = new LinkedIdentityHashSet<>(props.get(ImportOptions.MAT_CACHE).get().getAddedMaterials());
      materials.retainAll(used_mats); // no need to add unused materials

      // modification
      md.beginWrite();
      try {
        // Everything between Undo.begin and Undo.end forms one undo step; each delete entry
        // recorded before an addition lets undo remove what was added.
        Undo.begin(Intl.intl("Import"));

        // create new model
        if (props.get(ImportOptions.NEW_MODEL)) {
          // The new model is created only after a successful, non-empty read, so a failed read
          // leaves the current model in place.
          New.newModel(app, md);
        }

        // materials
        if (!materials.isEmpty()) {
          Undo.insertUndoEntry_delete(md, md.materials, materials);
          md.materials.addAll(materials);
        }

        // model tree
        if (!result.root.isEmpty()) {
          Undo.insertUndoEntry_delete(md, md.sceneGeom, result.root);
          md.sceneGeom.add(result.root);
        }

        // notify
        md.getEvents().changed(md, new Object[] { ModelView.EVT_RESET_CAMERAS });

        Undo.end(md);
      }
      finally {
        md.endWrite();
      }
    }
    catch (final CancelledException e) {
      return false;
    }
    catch (final Exception e) {
      showError(app, path, e);
      return false;
    }
    finally {
      app.endWaitCursor();
    }

    // Runs only after a successful import, because every failure path has already returned.
    System.gc();

    return true;
  }

  private static void showError(final MerlinApp app, final String path, final Exception e) {
    final String msg = String.format(Intl.intl("Error importing %s."), path);
    guiUtil.showError(app, Intl.intl("Import Error"), msg, e);
  }

  /**
   * First wizard page: stores the new-model versus current-model choice in NEW_MODEL and hands
   * over to the importer's card, if any, as the next page.
   */
  private static class WhereCard extends AWizardCard<IPropertySet> {

    private final AWizardCard<IPropertySet> d_nextCard;

    private final guiRadioButton d_newModel, d_currModel;

    public WhereCard(final AWizardCard<IPropertySet> next_card, final File file) {
      super("Import Location");

      d_nextCard = next_card;

      d_newModel = new guiRadioButton(Intl.intl("Into a new model"));
      d_currModel = new guiRadioButton(Intl.intl("Into the current model"));
      // The group makes the two buttons mutually exclusive.
      new guiButtonGroup(d_newModel, d_currModel);

      final GridBagHelper gbh = new GridBagHelper(this, true);
      gbh.addRow(Intl.intl("Where should the data be imported?"));
      gbh.addIdentRow(d_newModel);
      gbh.addIdentRow(d_currModel);
      gbh.finalizeRows();
    }

    @Override
    public Dimension getPreferredSize() {
      // Takes the larger of this card's and the next card's size, so both pages fit the same
      // dialog.
      final Dimension dim0 = super.getPreferredSize();
      if (d_nextCard != null) {
        final Dimension dim1 = d_nextCard.getPreferredSize();
        return getMaxDimension(dim0, dim1);
      }
      else {
        return dim0;
      }
    }

    @Override
    public boolean isActionEnabled(final IPropertySet data, final int action) {
      // Next is offered only when a follow-up card exists and Finish only when this is the last
      // page; Cancel is always allowed.
      switch (action) {
      case ACTION_CANCEL:
        return true;
      case ACTION_NEXT:
        return d_nextCard != null;
      case ACTION_FINISH:
        return d_nextCard == null;
      default:
        return false;
      }
    }

    @Override
    public void initFrom(final IPropertySet data) {
      // NEW_MODEL defaults to true, so a fresh option set preselects the new-model choice.
      if (data.get(ImportOptions.NEW_MODEL))
        d_newModel.setSelected(true);
      else
        d_currModel.setSelected(true);
    }

    @Override
    public void saveTo(final IPropertySet data) {
      // When the value changes, ImportOptions.set rebuilds the material cache, because the cache's
      // starting materials depend on this flag.
      data.set(ImportOptions.NEW_MODEL, d_newModel.isSelected());
    }

    public void cancel() {}

    public AWizardCard getNext() {
      return d_nextCard;
    }

  }

}
