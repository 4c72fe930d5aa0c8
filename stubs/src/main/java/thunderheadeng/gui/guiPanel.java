// Stand-in for the maker's GUI library (thunderheadeng.gui.guiPanel): a JPanel (BorderLayout by default) that
// tracks a "modified" flag and validates the value fields inside it.
package thunderheadeng.gui;

import java.awt.BorderLayout;
import java.awt.LayoutManager;

import javax.swing.JPanel;

public class guiPanel extends JPanel implements Modifiable {
    public guiPanel() { this(new BorderLayout()); }

    public guiPanel(LayoutManager layout) { super(layout); }

    /** Sets this panel's flag and the flags of all fields inside it. */
    @Override
    public void setModified(boolean m) {
        Modifiable.super.setModified(m);
        Modifiable.setAll(this, m);
    }

    @Override public boolean isModified() { return Modifiable.super.isModified() || Modifiable.anyModified(this); }

    /** Checks every value field inside; with prompt, an invalid one shows why. */
    public boolean validateData(boolean prompt, boolean canThrow) {
        return Modifiable.validateAll(this, prompt, canThrow);
    }
}
