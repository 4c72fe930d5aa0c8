// Stand-in for the maker's GUI library (thunderheadeng.gui.guiLabel): a plain JLabel.
package thunderheadeng.gui;

import javax.swing.Icon;
import javax.swing.JLabel;

public class guiLabel extends JLabel {
    public guiLabel() {
    }

    public guiLabel(String text) { super(text); }

    public guiLabel(Icon icon) { super(icon); }
}
