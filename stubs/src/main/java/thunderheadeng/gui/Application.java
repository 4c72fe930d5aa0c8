// Stand-in for the maker's GUI library (thunderheadeng.gui.Application): the running application (one per
// program), its active frame and the directory file choosers start in.
package thunderheadeng.gui;

import java.io.File;

import javax.swing.JFrame;

public abstract class Application {
    private static Application s_app;
    private String d_workingDir = System.getProperty("user.dir");

    protected Application() { s_app = this; }

    public static Application getApp() { return s_app; }

    public abstract JFrame getActiveFrame();

    /** Remembers the directory of path (or path itself when it is a directory). */
    public void setWorkingDir(String path) {
        File f = new File(path);
        d_workingDir = f.isDirectory() ? f.getPath() : f.getAbsoluteFile().getParent();
    }

    public String getWorkingDir() { return d_workingDir; }
}
