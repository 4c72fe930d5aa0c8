package merlin.gui;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.io.File;
import java.text.DecimalFormat;
import java.util.Optional;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.View;

import merlin.Intl;
import merlin.MerlinApp;
import merlin.MerlinPrefs;
import merlin.data.MerlinData;

import thunderheadeng.gui.guiFileChooser;
import thunderheadeng.io.ExampleFileFilter;
import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.TeciProps;

/**
 * Pathfinder's small GUI helpers: file prompts that remember their folder, errors, icons, labels.
 */
public class guiUtil {

  /** Loads merlin/icons/name from the class path. */
  public static Icon loadMerlinIcon(String name) {
    return new ImageIcon(guiUtil.class.getClassLoader().getResource("merlin/icons/" + name));
  }

  /** The value with at most 3 decimals, then its unit. */
  public static String format(UnitDouble ud) {
    String unit = ud.getUnit().toString();
    String val = new DecimalFormat("0.###").format(ud.getValueNoUnit());
    return unit.isEmpty() || unit.equals("1") ? val : val + " " + unit;
  }

  /**
   * A read-only, transparent html pane that looks like a label and can hold links. Like a label it keeps the
   * one-line size of its text, whatever width it was given last.
   */
  public static JEditorPane newHTMLLabel() {
    JEditorPane pane = new JEditorPane("text/html", "") {
      @Override
      public Dimension getPreferredSize() {
        View root = getUI().getRootView(this);
        root.setSize(Integer.MAX_VALUE, Integer.MAX_VALUE);
        Insets in = getInsets();
        return new Dimension((int) root.getPreferredSpan(View.X_AXIS) + in.left + in.right + 1, // + the caret
                             (int) root.getPreferredSpan(View.Y_AXIS) + in.top + in.bottom);
      }

      @Override
      public Dimension getMinimumSize() {
        return getPreferredSize();
      }
    };
    pane.setEditable(false);
    pane.setOpaque(false);
    pane.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
    return pane;
  }

  /** text, or as much of it as fits in maxWidth pixels followed by "...". */
  public static String shorten(String text, int maxWidth, FontMetrics fm) {
    if (fm.stringWidth(text) <= maxWidth) {
      return text;
    }
    int n = text.length();
    while (n > 0 && fm.stringWidth(text.substring(0, n) + "...") > maxWidth) {
      n--;
    }
    return text.substring(0, n) + "...";
  }

  private static TeciProps.Prop<String> dirProp(String dirKey) {
    return new TeciProps.Prop<String>(dirKey, System.getProperty("user.dir"));
  }

  /**
   * A file chooser in the folder last used under dirKey, showing the filters (the first one chosen).
   */
  public static guiFileChooser getChooser(String dirKey, Optional<File> selected, FileFilter... filters) {
    guiFileChooser chooser = new guiFileChooser(new File(MerlinPrefs.get(dirProp(dirKey))));
    for (FileFilter f : filters) {
      chooser.addChoosableFileFilter(f);
    }
    if (filters.length > 0) {
      chooser.setFileFilter(filters[0]);
    }
    selected.ifPresent(chooser::setSelectedFile);
    return chooser;
  }

  /**
   * Asks for a file to save to, starting with filename in the folder last used under dirKey; the extension is added
   * if missing and the folder remembered.
   * @return the file, or null if the user cancelled
   */
  public static File getSaveFile(MerlinApp app, MerlinData data, String dirKey, String filename, String ext, String desc) {
    guiFileChooser chooser = getChooser(dirKey, Optional.empty(), new ExampleFileFilter(new String[] { ext }, desc));
    chooser.setSelectedFile(new File(chooser.getCurrentDirectory(), new File(filename).getName()));
    if (chooser.showSaveDialog(app.getActiveFrame()) != JFileChooser.APPROVE_OPTION) {
      return null;
    }
    File file = chooser.getSelectedFile();
    if (!file.getName().toLowerCase().endsWith("." + ext.toLowerCase())) {
      file = new File(file.getPath() + "." + ext);
    }
    MerlinPrefs.set(dirProp(dirKey), file.getAbsoluteFile().getParent());
    return file;
  }

  /**
   * Asks for a file to open, in the folder last used under dirKey, which is remembered.
   * @param filters extension and description alternately; the first filter offered takes all the extensions
   * @return the file, or null if the user cancelled
   */
  public static File getOpenFile(MerlinApp app, MerlinData data, String dirKey, String... filters) {
    FileFilter[] ffs = new FileFilter[filters.length / 2 + 1];
    String[] all = new String[filters.length / 2];
    for (int i = 0; i + 1 < filters.length; i += 2) {
      all[i / 2] = filters[i];
      ffs[i / 2 + 1] = new ExampleFileFilter(new String[] { filters[i] }, filters[i + 1]);
    }
    ffs[0] = new ExampleFileFilter(all, Intl.intl("All Supported Files"));
    guiFileChooser chooser = getChooser(dirKey, Optional.empty(), ffs);
    if (chooser.showOpenDialog(app.getActiveFrame()) != JFileChooser.APPROVE_OPTION) {
      return null;
    }
    File file = chooser.getSelectedFile();
    MerlinPrefs.set(dirProp(dirKey), file.getAbsoluteFile().getParent());
    return file;
  }

  public static void showError(MerlinApp app, String title, String msg, Throwable err) {
    thunderheadeng.gui.guiUtil.showError(app, title, msg, err);
  }
}
