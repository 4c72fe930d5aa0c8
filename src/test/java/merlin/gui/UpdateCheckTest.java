/*
 * Tests the update check against a local HttpServer that serves the bundled version.json resource.
 * The server listens on a free loopback port, and VersionUtil.HOST_PROPERTY is set to that address
 * before each test and cleared afterwards. check builds the result panel and joins its label
 * texts, and the first two tests look for phrases in that text. The last test opens the real main
 * window and clicks the last Help menu item. It then finds the dialog that opens and checks that
 * closing the dialog leaves the global check-on-open preference set.
 */
package merlin.gui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import merlin.MerlinApp;
import merlin.MerlinPrefs;
import merlin.PathfinderLM;

import thunderheadeng.gui.guiDialog;
import thunderheadeng.util.VersionUtil;

/** Help > Check for Updates against an update server on this machine (the dialog's URL, host replaced). */
public class UpdateCheckTest {

  /**
   * Only its path has to match the context that startServer registers.
   */
  private static final String URL = "http://updates.acme-sim.example/version.json";

  private HttpServer d_server;

  @Before
  public void startServer() throws Exception {
    byte[] body;
    // getResourceAsStream gives null for a missing resource, so a missing file fails here with a
    // NullPointerException.
    try (InputStream in = getClass().getClassLoader().getResourceAsStream("thunderheadeng/util/version.json")) {
      body = in.readAllBytes(); // the sample file names a newer version, 2016.2.0815
    }
    d_server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    d_server.createContext("/version.json", ex -> {
      // Every request to this path gets a 200 response with the whole body and a fixed length
      // header.
      ex.sendResponseHeaders(200, body.length);
      try (OutputStream out = ex.getResponseBody()) {
        out.write(body);
      }
    });
    d_server.start();
    System.setProperty(VersionUtil.HOST_PROPERTY, "127.0.0.1:" + d_server.getAddress().getPort());
  }

  @After
  public void stopServer() {
    // Stops at once with no grace period, and clears the property so later tests do not reach a
    // dead port.
    d_server.stop(0);
    System.clearProperty(VersionUtil.HOST_PROPERTY);
  }

  /**
   * Casts every child of the panel to JLabel, so any other component type would throw
   * ClassCastException; each label's text becomes one line.
   */
  private static String check(String current) {
    JPanel panel = VersionUtil.buildPanel(PathfinderLM.getInstance(), current,
        new VersionUtil.URLVersionSource(URL, "Pathfinder"));
    StringBuilder text = new StringBuilder();
    for (Component c : panel.getComponents())
      text.append(((JLabel) c).getText()).append('\n');
    return text.toString();
  }

  @Test
  public void reportsNewerVersion() {
    // An older current version should bring the newer-version message, the served version and the
    // license description; asking again with the served version itself should bring the
    // latest-version message.
    String text = check("2016.1.0425");
    assertTrue(text, text.contains("newer version") && text.contains("2016.2.0815"));
    assertTrue(text, text.contains(PathfinderLM.getInstance().getDescription()));
    text = check("2016.2.0815");
    assertTrue(text, text.contains("latest version"));
  }

  @Test
  public void saysWhenServerCannotBeReached() {
    // With the server stopped the request fails, and the panel is expected to report that in text
    // rather than throw.
    d_server.stop(0);
    String text = check("2016.1.0425");
    assertTrue(text, text.contains("can't be reached"));
  }

  @Test
  public void helpMenuDialogKeepsCheckOnStart() throws Exception {
    // Saves the global preference so the finally block can restore it.
    boolean old = MerlinPrefs.getBoolean(MerlinPrefs.CHECK_UPDATES_ON_OPEN);
    MerlinPrefs.set(MerlinPrefs.CHECK_UPDATES_ON_OPEN, false);
    MerlinApp[] app = new MerlinApp[1];
    try {
      SwingUtilities.invokeAndWait(() -> {
        app[0] = new MerlinApp();
        app[0].showMainWindow();
      });
      // The preference was false while the window was built and is true only now, so a checked box
      // shows that the dialog reads the preference when it opens.
      MerlinPrefs.set(MerlinPrefs.CHECK_UPDATES_ON_OPEN, true);
      JMenuBar bar = app[0].getMainFrame().getJMenuBar();
      // Assumes Help is the last menu and the update check is its last item.
      JMenu help = bar.getMenu(bar.getMenuCount() - 1);
      JMenuItem item = help.getItem(help.getItemCount() - 1);
      // Posted with invokeLater so the click runs on the event thread while this thread polls for
      // the dialog.
      SwingUtilities.invokeLater(item::doClick);
      CheckForUpdatesDlg dlg = null;
      // Polls for up to 200 × 50 ms = 10 s.
      for (int i = 0; i < 200 && dlg == null; i++) {
        Thread.sleep(50);
        for (Window w : Window.getWindows())
          if (w instanceof CheckForUpdatesDlg && w.isShowing())
            dlg = (CheckForUpdatesDlg) w;
      }
      assertNotNull(dlg);
      assertTrue(dlg.isCheckOnOpen());
      SwingUtilities.invokeAndWait(dlg.getButton(guiDialog.CLOSE)::doClick);
      // The empty task runs after any events that the close queued, so the preference is read only
      // once they have been handled.
      SwingUtilities.invokeAndWait(() -> { });
      assertTrue(MerlinPrefs.getBoolean(MerlinPrefs.CHECK_UPDATES_ON_OPEN));
    } finally {
      MerlinPrefs.set(MerlinPrefs.CHECK_UPDATES_ON_OPEN, old);
      SwingUtilities.invokeAndWait(() -> app[0].getMainFrame().dispose());
    }
  }
}
