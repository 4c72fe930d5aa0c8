// Stand-in for the maker's GUI library (thunderheadeng.gui.MultiLineLabel): read-only wrapping text that looks
// like a label.
package thunderheadeng.gui;

import javax.swing.JTextArea;
import javax.swing.UIManager;

public class MultiLineLabel extends JTextArea {
    public MultiLineLabel(String text) {
        super(text);
        setEditable(false);
        setFocusable(false);
        setLineWrap(true);
        setWrapStyleWord(true);
        setOpaque(false);
        setFont(UIManager.getFont("Label.font"));
    }
}
