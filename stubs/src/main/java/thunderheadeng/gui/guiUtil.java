// Stand-in for the maker's GUI library (thunderheadeng.gui.guiUtil): its icons and the error messages.
package thunderheadeng.gui;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

public class guiUtil {
    /** Loads thunderheadeng/gui/graphics/name from the class path. */
    public static ImageIcon loadTeciIcon(String name) {
        URL url = guiUtil.class.getClassLoader().getResource("thunderheadeng/gui/graphics/" + name);
        return url == null ? null : new ImageIcon(url);
    }

    /** The message followed by the error's stack trace. */
    public static String formatError(String msg, Throwable ex) {
        StringWriter sw = new StringWriter();
        ex.printStackTrace(new PrintWriter(sw));
        return msg + System.lineSeparator() + sw;
    }

    public static void showError(Application app, String title, String msg, Throwable ex) {
        showError(app == null ? null : app.getActiveFrame(), title, msg, ex);
    }

    /** Shows msg and the error in a message box (printed when there is no display). */
    public static void showError(Component parent, String title, String msg, Throwable ex) {
        String text = ex == null ? msg : msg + "\n" + ex;
        if (GraphicsEnvironment.isHeadless())
            System.err.println(title + ": " + text);
        else
            JOptionPane.showMessageDialog(parent, text, title, JOptionPane.ERROR_MESSAGE);
    }
}
