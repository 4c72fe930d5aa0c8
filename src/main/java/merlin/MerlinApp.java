/*
 * Starts the program on the Swing thread and holds its one model, the views showing it, and the
 * main window. Opening a file replaces the model through setData, which moves the app's observer,
 * the undo history, both views and the selection observer to the new model. Model events keep the
 * title and the recent-file list current, a one-minute timer drives autosave, and closing the
 * window goes through the offer to save. The working folder, recent files and backup options live
 * in MerlinPrefs.
 */
package merlin;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import merlin.actions.AMerlinOp;
import merlin.actions.New;
import merlin.actions.RunInferno;
import merlin.actions.Save;
import merlin.actions.SaveAs;
import merlin.actions.SelectionObserver;
import merlin.actions.SetZAction;
import merlin.actions.UIHook;
import merlin.actions.Undo;
import merlin.actions.WriteVis;
import merlin.actions.geomops.MergeGeom;
import merlin.actions.importgeom.Import;
import merlin.data.MerlinData;
import merlin.data.RecentFilesEntry;
import merlin.gui.AboutDlg;
import merlin.gui.CheckForUpdatesDlg;
import merlin.gui.EditPreferencesDlg;
import merlin.gui.FindDlg;
import merlin.gui.InvisibleSplitPane;
import merlin.gui.JsonDlg;
import merlin.gui.ManagerDlg;
import merlin.gui.PanPane;
import merlin.gui.ProfilesDlg;
import merlin.gui.guiUtil;
import merlin.io.MerlinIO;
import merlin.mv.ModelView;
import merlin.unitsystem.SIUS;
import merlin.unitsystem.UnitSystem;

import thunderheadeng.gui.Application;
import thunderheadeng.gui.guiFileChooser;
import thunderheadeng.util.Events;
import thunderheadeng.util.IEventObserver;

/**
 * The program: its model, the main window (menus, model tree, model view, tool bar) and the services the
 * actions use. main starts it; an argument is a .pth model to open.
 */
public class MerlinApp extends Application implements IEventObserver
{
	private static final int RECENT_MAX = 8;

	private static MerlinApp s_app;

	private final MerlinPrefs d_prefs = new MerlinPrefs();
	private MerlinData d_data;
	private final ModelView d_modelView;
	private final ModelTree d_tree;
	private JFrame d_frame;
	private guiFileChooser d_fileChooser;
	/**
	 * Nesting count of beginWaitCursor calls not yet ended; the cursor changes only on the steps
	 * from 0 to 1 and from 1 to 0.
	 */
	private int d_waitDepth = 0;
	/**
	 * Starts at construction, so the first autosave waits one full interval.
	 */
	private long d_lastAutosave = System.currentTimeMillis();

	public static void main(String[] args)
	{
		// The window and the views are Swing components, so they are built on the event thread; a
		// file named as the first argument opens after the window is shown.
		SwingUtilities.invokeLater(() -> {
			MerlinApp app = new MerlinApp();
			app.showMainWindow();
			if (args.length > 0)
				app.open(args[0]);
		});
	}

	/** The application with a new model and its views; showMainWindow puts them on the screen. */
	public MerlinApp()
	{
		// Set first, so getApp already returns this application while the rest of the constructor
		// runs.
		s_app = this;
		super.setWorkingDir(MerlinPrefs.get(MerlinPrefs.WORKING_DIR));
		d_data = new MerlinData();
		New.newModel(this, d_data);
		// Cleared after newModel, so the starting model counts as unchanged and
		// promptSaveIfModified does not ask about it; the undo list likewise starts empty.
		d_data.modified = false;
		Undo.clear();
		d_modelView = new ModelView(d_data);
		d_tree = new ModelTree(d_data);
		d_data.getEvents().addObserver(this);
		SelectionObserver.attach(d_data);
	}

	public static MerlinApp getApp()
	{
		return s_app;
	}

	public MerlinData getData()
	{
		return d_data;
	}

	public MerlinPrefs getPrefs()
	{
		return d_prefs;
	}

	public ModelView getModelView()
	{
		return d_modelView;
	}

	public ModelTree getTreeView()
	{
		return d_tree;
	}

	public UnitSystem getUnitSystem()
	{
		return SIUS.INSTANCE;
	}

	@Override
	public JFrame getActiveFrame()
	{
		return d_frame;
	}

	public JFrame getMainFrame()
	{
		return d_frame;
	}

	public guiFileChooser getFileChooser()
	{
		if (d_fileChooser == null)
			d_fileChooser = new guiFileChooser(new File(getWorkingDir()));
		return d_fileChooser;
	}

	public String getAppName()
	{
		return Version.NAME;
	}

	/** The folder the program's files (lib/...) are found in: the folder it is started in. */
	public String getInstallDir()
	{
		return System.getProperty("user.dir");
	}

	public String getResourceFile(String path)
	{
		return new File(getInstallDir(), path).getPath();
	}

	/** A developer's run (system property merlin.dev=true): debug builds of helper programs are tried first. */
	public static boolean isDev()
	{
		return Boolean.getBoolean("merlin.dev");
	}

	@Override
	public void setWorkingDir(String path)
	{
		super.setWorkingDir(path);
		// Also stored in the preferences, so the next run starts in the same folder; the value
		// stored is the one read back through getWorkingDir.
		MerlinPrefs.set(MerlinPrefs.WORKING_DIR, getWorkingDir());
	}

	public void error(String title, String msg)
	{
		JOptionPane.showMessageDialog(d_frame, msg, title, JOptionPane.ERROR_MESSAGE);
	}

	public void beginWaitCursor()
	{
		// Example: begin, begin, end leaves the depth at 1 and the wait cursor on; only the second
		// end restores the default. Calls made before the frame exists still count.
		if (d_waitDepth++ == 0 && d_frame != null)
			d_frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}

	public void endWaitCursor()
	{
		if (--d_waitDepth == 0 && d_frame != null)
			d_frame.setCursor(Cursor.getDefaultCursor());
	}

	/** Offers to save a modified model; false if the user cancels (or the save fails). */
	public boolean promptSaveIfModified()
	{
		if (!d_data.modified)
			return true;
		// Yes saves and returns the save's result, No returns true without saving, and Cancel or
		// closing the dialog returns false.
		int answer = JOptionPane.showConfirmDialog(d_frame, String.format(Intl.intl("Save changes to %s?"), fileName()),
			getAppName(), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
		if (answer == JOptionPane.YES_OPTION)
			return Save.saveToFile(this, d_data, false);
		return answer == JOptionPane.NO_OPTION;
	}

	/** Opens the model in filename (after offering to save the present one), backing the file up first if the preferences say so. */
	public void open(String filename)
	{
		if (!promptSaveIfModified())
			return;
		beginWaitCursor();
		try
		{
			// The copy is made before reading, so name.pth.bak holds the file as it was; a failed
			// copy goes to the catch and the model is not opened.
			if (MerlinPrefs.getBoolean(MerlinPrefs.BACKUP_BACKUPONOPEN))
				Files.copy(new File(filename).toPath(), new File(filename + ".bak").toPath(), StandardCopyOption.REPLACE_EXISTING);
			// setData runs only after readModel returns, so a file that cannot be read leaves the
			// present model in place and out of the recent list.
			setData(new MerlinIO().readModel(filename));
			addRecentFile(filename);
			setWorkingDir(filename);
		}
		catch (Exception e)
		{
			guiUtil.showError(this, Intl.intl("File Error"), String.format(Intl.intl("Could not open %s"), filename), e);
		}
		finally
		{
			endWaitCursor();
		}
	}

	/** Shows md in place of the present model. */
	private void setData(MerlinData md)
	{
		// The app stops observing the old model before switching, so its events no longer change
		// the title or the recent files.
		d_data.getEvents().removeObserver(this);
		d_data = md;
		// Cleared so that undo cannot act on edits made to the previous model.
		Undo.clear();
		d_modelView.setData(md);
		d_tree.setData(md);
		md.getEvents().addObserver(this);
		SelectionObserver.attach(md);
		updateTitle();
	}

	/** Model events: the title shows the file and its modified state; saved files join the recent files. */
	@Override
	public void update(Events events)
	{
		// A RecentFilesEntry among the added objects carries a file name to put first in the
		// recent list.
		for (Object o : events.getAdded())
			if (o instanceof RecentFilesEntry)
				addRecentFile(((RecentFilesEntry) o).filename);
		// Deferred to the Swing event thread, where the frame is changed.
		SwingUtilities.invokeLater(this::updateTitle);
	}

	private void updateTitle()
	{
		if (d_frame == null)
			return;
		// Example: a modified model in plan.pth gives "plan.pth* - " followed by FULL_NAME; a
		// model with no file shows "untitled".
		d_frame.setTitle(String.format("%s%s - %s", fileName(), d_data.modified ? "*" : "", Version.FULL_NAME));
	}

	private String fileName()
	{
		return d_data.filename == null ? Intl.intl("untitled") : new File(d_data.filename).getName();
	}

	private static List<String> getRecentFiles()
	{
		// Example: the default empty text splits into a single empty string, which the remove
		// below drops, giving an empty list; remove(Object) drops only the first empty entry.
		List<String> files = new ArrayList<>(Arrays.asList(MerlinPrefs.get(MerlinPrefs.RECENT_FILES).split("\n")));
		files.remove("");
		return files;
	}

	private void addRecentFile(String filename)
	{
		List<String> files = getRecentFiles();
		// Moving the file to the front keeps each path once; with 8 paths already listed, a new
		// one goes first and the oldest is cut off by the subList.
		files.remove(filename);
		files.add(0, filename);
		if (files.size() > RECENT_MAX)
			files = files.subList(0, RECENT_MAX);
		MerlinPrefs.set(MerlinPrefs.RECENT_FILES, String.join("\n", files));
	}

	/** Writes a modified model to its side file (the model's file name + ".autosave") when the interval has passed. */
	private void autosave()
	{
		// Minutes to ms: the default 10.0 gives 600000. The timer calls this every 60000 ms, so a
		// save comes at most one tick after the interval ends.
		long interval = (long) (MerlinPrefs.getDouble(MerlinPrefs.BACKUP_AUTOSAVE_INTERVAL) * 60000);
		if (!MerlinPrefs.getBoolean(MerlinPrefs.BACKUP_AUTOSAVE) || System.currentTimeMillis() - d_lastAutosave < interval)
			return;
		// The clock restarts even when nothing changed, so a model modified just after a check
		// waits up to another full interval.
		d_lastAutosave = System.currentTimeMillis();
		if (!d_data.modified)
			return;
		// A model with no file autosaves as untitled.pth.autosave in the working folder.
		String base = d_data.filename != null ? d_data.filename : new File(getWorkingDir(), Intl.intl("untitled.pth")).getPath();
		// Read access is held for the whole write and released in finally even if writing fails; a
		// failure is only printed to the error stream.
		d_data.beginRead();
		try
		{
			new MerlinIO().writeModel(base + ".autosave", d_data);
		}
		catch (Exception e)
		{
			System.err.println("Autosave failed: " + e);
		}
		finally
		{
			d_data.endRead();
		}
	}

	/** Builds the main window and shows it. */
	public void showMainWindow()
	{
		d_frame = new JFrame(Version.FULL_NAME);
		d_frame.setIconImage(((javax.swing.ImageIcon) guiUtil.loadMerlinIcon("pathfinder_logo_title_48.png")).getImage());
		d_frame.setJMenuBar(createMenuBar());
		JSplitPane split = new InvisibleSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(d_tree), d_modelView);
		split.setDividerLocation(240);
		d_frame.add(new PanPane(d_modelView.createToolBar()), BorderLayout.NORTH);
		d_frame.add(split, BorderLayout.CENTER);
		// Closing is left to windowClosing below, so cancelling the save offer keeps the window
		// open and the program running.
		d_frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		d_frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e)
			{
				if (promptSaveIfModified())
					System.exit(0);
			}
		});
		d_frame.setSize(new Dimension(1100, 750));
		d_frame.setLocationRelativeTo(null);
		updateTitle();
		d_frame.setVisible(true);
		// Fires every minute while the program runs; autosave itself decides whether to write.
		new Timer(60000, e -> autosave()).start();
		if (MerlinPrefs.getBoolean(MerlinPrefs.CHECK_UPDATES_ON_OPEN))
			checkForUpdates(true);
	}

	private JMenuBar createMenuBar()
	{
		JMenuBar bar = new JMenuBar();
		JMenu file = menu(bar, Intl.intl("&File"), New.UI_HOOK, item(Intl.intl("&Open...,O,Open model"), () -> {
			File f = guiUtil.getOpenFile(this, d_data, "LastDir.Open", "pth", Intl.intl("Pathfinder Model"));
			if (f != null)
				open(f.getPath());
		}), Save.UI_HOOK, SaveAs.UI_HOOK, Import.UI_HOOK, WriteVis.UI_HOOK);
		JMenu recent = new JMenu(Intl.intl("Recent Files"));
		file.add(recent);
		// Rebuilt each time the File menu opens, so the list reflects files opened or saved since
		// then; each item shows the full path.
		onShow(file, () -> {
			recent.removeAll();
			for (String f : getRecentFiles())
				recent.add(item("", () -> open(f))).setText(f);
		});
		UIHook undo = item(Intl.intl("&Undo,Z,Undo the last edit"), () -> Undo.undo(d_data));
		// The Undo item's label is refreshed each time the Edit menu opens: "Undo" followed by the
		// name from Undo.getUndoName, or plain "Undo" when that name is null.
		onShow(menu(bar, Intl.intl("&Edit"), undo, item(Intl.intl("&Find...,F,Find objects"), () -> new FindDlg(d_frame, d_data).doModeless()),
			item(Intl.intl("&Preferences...,-,Edit preferences"), () -> {
				EditPreferencesDlg dlg = new EditPreferencesDlg(d_frame);
				dlg.init(this);
				if (dlg.doModal() == EditPreferencesDlg.OK)
					dlg.commit(this, new HashSet<>());
			})), () -> undo.putValue(AbstractAction.NAME, Undo.getUndoName() == null ? Intl.intl("Undo")
				: String.format(Intl.intl("Undo %s"), Undo.getUndoName())));
		menu(bar, Intl.intl("&Model"), SetZAction.UI_HOOK, MergeGeom.UI_HOOK, item(Intl.intl("Edit &Profiles...,-,Edit occupant profiles"), () -> {
			ProfilesDlg dlg = new ProfilesDlg(d_frame, getUnitSystem());
			dlg.init(d_data, ManagerDlg.compositeManager(md -> md.profiles), null);
			dlg.doModal();
		}), item(Intl.intl("&JSON...,-,Edit JSON records"), () -> {
			JsonDlg dlg = new JsonDlg(d_frame, getUnitSystem());
			dlg.init(d_data, ManagerDlg.compositeManager(md -> md.json), null);
			dlg.doModal();
		}));
		menu(bar, Intl.intl("&Simulation"), RunInferno.UI_HOOK_RUN, RunInferno.UI_HOOK_DEBUG);
		// Checking from the Help menu passes the stored on-open choice so the dialog shows it;
		// checkForUpdates then stores whatever the user leaves set.
		menu(bar, Intl.intl("&Help"), item(Intl.intl("&About,-,About"), () -> new AboutDlg(d_frame, PathfinderLM.getInstance()).doModal()),
			item(Intl.intl("Check for &Updates...,-,Check for updates"),
				() -> checkForUpdates(MerlinPrefs.getBoolean(MerlinPrefs.CHECK_UPDATES_ON_OPEN))));
		return bar;
	}

	private void checkForUpdates(boolean checkOnOpen)
	{
		CheckForUpdatesDlg dlg = new CheckForUpdatesDlg(d_frame, checkOnOpen);
		dlg.doModal();
		// The dialog's choice becomes the stored setting, whichever way the dialog was opened.
		MerlinPrefs.set(MerlinPrefs.CHECK_UPDATES_ON_OPEN, dlg.isCheckOnOpen());
	}

	private static JMenu menu(JMenuBar bar, String spec, UIHook... items)
	{
		// Example: "&Edit" gives the label "Edit" and the mnemonic 'E'; without an '&', indexOf
		// gives -1 and the first character becomes the mnemonic.
		JMenu menu = new JMenu(spec.replace("&", ""));
		menu.setMnemonic(spec.charAt(spec.indexOf('&') + 1));
		for (UIHook item : items)
			menu.add(item);
		bar.add(menu);
		return menu;
	}

	private static void onShow(JMenu menu, Runnable update)
	{
		menu.addMenuListener(new MenuListener() {
			@Override
			public void menuSelected(MenuEvent e)
			{
				// Runs just before the menu's items are shown.
				update.run();
			}

			@Override
			public void menuDeselected(MenuEvent e)
			{
			}

			@Override
			public void menuCanceled(MenuEvent e)
			{
			}
		});
	}

	/** A menu item for the program's own commands (those that are not model edits with a UI_HOOK of their own). */
	private static UIHook item(String spec, Runnable command)
	{
		return new UIHook(new AMerlinOp() {
			@Override
			public void run(MerlinApp app, MerlinData data)
			{
				command.run();
			}
		}, spec);
	}
}
