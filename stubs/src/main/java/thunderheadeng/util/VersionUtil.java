// Stand-in for the maker's thunderheadeng.util.VersionUtil: the update check. URLVersionSource fetches a
// version file (JSON: {"<product>": {"version": "...", "url": "..."}, ...}) from the URL it is given; the system
// property pathfinder.update.host ("host" or "host:port") replaces the URL's host, so runs and tests can use a
// server on this machine. buildPanel compares the latest version with the current one and says the result.
package thunderheadeng.util;

import java.awt.GridLayout;
import java.awt.Window;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JComponent;

import thunderheadeng.gui.guiCheckBox;
import thunderheadeng.gui.guiDialog;
import thunderheadeng.gui.guiLabel;
import thunderheadeng.gui.guiPanel;

public class VersionUtil {

  public static final String HOST_PROPERTY = "pathfinder.update.host";

  /** What the update check shows of the copy's licence. */
  public interface ILicense {
    String getDescription();
  }

  /** The latest version of a product, read from a version file at a URL. */
  public static class URLVersionSource {
    private final String d_url;
    private final String d_product;

    public URLVersionSource(String url, String product) {
      d_url = url;
      d_product = product;
    }

    public String getProduct() {
      return d_product;
    }

    /** The URL asked: the one given, its host replaced when the host property is set. */
    private URL getURL() throws IOException {
      URL url = new URL(d_url);
      String host = System.getProperty(HOST_PROPERTY);
      if (host == null || host.isEmpty())
        return url;
      String[] hp = host.split(":");
      return new URL(url.getProtocol(), hp[0], hp.length > 1 ? Integer.parseInt(hp[1]) : -1, url.getFile());
    }

    /** Fetches the version file and returns the product's latest version. */
    public String fetchLatestVersion() throws IOException {
      HttpURLConnection con = (HttpURLConnection) getURL().openConnection();
      con.setConnectTimeout(5000);
      con.setReadTimeout(5000);
      try (InputStream in = con.getInputStream()) {
        String json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("\"" + Pattern.quote(d_product) + "\"\\s*:\\s*\\{[^}]*\"version\"\\s*:\\s*\"([^\"]+)\"")
            .matcher(json);
        if (!m.find())
          throw new IOException("The version file names no version of " + d_product);
        return m.group(1);
      } finally {
        con.disconnect();
      }
    }
  }

  /** Compares dotted versions ("2016.1.0425") part by part as numbers. */
  private static int compare(String v1, String v2) {
    String[] a = v1.trim().split("\\.");
    String[] b = v2.trim().split("\\.");
    for (int i = 0; i < Math.max(a.length, b.length); i++) {
      long x = i < a.length ? Long.parseLong(a[i]) : 0;
      long y = i < b.length ? Long.parseLong(b[i]) : 0;
      if (x != y)
        return Long.compare(x, y);
    }
    return 0;
  }

  /** What the update check found, in a sentence. */
  private static String checkMessage(String currentVersion, URLVersionSource src) {
    String product = src.getProduct();
    String latest;
    try {
      latest = src.fetchLatestVersion();
    } catch (IOException | RuntimeException ex) {
      return "The update server can't be reached (" + ex + ").";
    }
    if (compare(latest, currentVersion) > 0)
      return "A newer version of " + product + " is available: " + latest + " (this is " + currentVersion + ").";
    return "This is the latest version of " + product + " (" + currentVersion + ").";
  }

  /** A panel with the current version, the result of the update check, and the licence. */
  public static guiPanel buildPanel(ILicense license, String currentVersion, URLVersionSource src) {
    guiPanel panel = new guiPanel(new GridLayout(0, 1, 0, 6));
    panel.add(new guiLabel(src.getProduct() + " " + currentVersion));
    panel.add(new guiLabel(checkMessage(currentVersion, src)));
    panel.add(new guiLabel(license.getDescription()));
    return panel;
  }

  /** The Check for Updates dialog: a subclass fills it in init; the box says whether to check at start. */
  public static abstract class ACheckForUpdatesDlg extends guiDialog {
    protected JComponent d_updates;
    protected final guiCheckBox d_checkOnStartCB = new guiCheckBox("Check for updates on start");

    public ACheckForUpdatesDlg(Window w, String title, boolean checkOnOpen) {
      super(w, title, CLOSE);
      init(checkOnOpen);
    }

    protected abstract void init(boolean checkOnOpen);

    public boolean isCheckOnOpen() {
      return d_checkOnStartCB.isSelected();
    }
  }
}
