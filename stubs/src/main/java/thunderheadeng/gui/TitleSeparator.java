// Stand-in for the maker's GUI library (thunderheadeng.gui.TitleSeparator): a section title followed by a line.
package thunderheadeng.gui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JSeparator;

public class TitleSeparator extends guiPanel {
    public TitleSeparator(String title) {
        super(new GridBagLayout());
        GridBagUtil.add(this, new guiLabel(title), 0, 0, 1, 1, 0, 0, 0, 6, GridBagConstraints.NONE, 0, 0);
        GridBagUtil.add(this, new JSeparator(), 1, 0, 1, 1, 0, 0, 0, 0, GridBagConstraints.HORIZONTAL, 1, 0);
    }
}
