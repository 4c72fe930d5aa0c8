// Stand-in for the maker's GUI library (thunderheadeng.gui.guiTextField): a JTextField that remembers whether its
// text changed.
package thunderheadeng.gui;

import javax.swing.JTextField;

public class guiTextField extends JTextField implements Modifiable {
    public guiTextField() {
        super(10);
        getDocument().addUndoableEditListener(e -> setModified(true));
    }
}
