// Stand-in for the maker's GUI library (thunderheadeng.gui.AbstractDlgListener): told which button closed a guiDialog.
package thunderheadeng.gui;

public abstract class AbstractDlgListener {
    public void okPressed() {
    }

    public void cancelPressed() {
    }

    public void closePressed() {
    }
}
