// Stand-in for the maker's GUI library (thunderheadeng.gui.guiRadioButton): a JRadioButton that remembers whether
// it changed.
package thunderheadeng.gui;

import javax.swing.JRadioButton;

public class guiRadioButton extends JRadioButton implements Modifiable {
    public guiRadioButton(String text) {
        super(text);
        addItemListener(e -> setModified(true));
    }
}
