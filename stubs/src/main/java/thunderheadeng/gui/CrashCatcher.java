// Stand-in for the maker's GUI library (thunderheadeng.gui.CrashCatcher): the default handler of uncaught
// exceptions; it prints the error and shows it to the user.
package thunderheadeng.gui;

import java.awt.Component;

public class CrashCatcher implements Thread.UncaughtExceptionHandler {
    @Override
    public void uncaughtException(Thread t, Throwable ex) {
        report(null, "An unexpected error occurred.", t, ex);
    }

    public void report(Component parent, String desc, Thread t, Throwable ex) {
        System.err.println(guiUtil.formatError(desc + " (thread " + t.getName() + ")", ex));
        guiUtil.showError(parent, "Error", desc, ex);
    }
}
