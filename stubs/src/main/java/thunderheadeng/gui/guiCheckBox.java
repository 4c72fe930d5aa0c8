// Stand-in for the maker's GUI library (thunderheadeng.gui.guiCheckBox): a JCheckBox that remembers whether the
// user changed it.
package thunderheadeng.gui;

import javax.swing.JCheckBox;

public class guiCheckBox extends JCheckBox implements Modifiable {
    public guiCheckBox(String text) {
        super(text);
        addItemListener(e -> setModified(true));
    }
}
