// Stand-in for the maker's GUI library (thunderheadeng.gui.HTMLBtn): a borderless button showing its text as an
// HTML link.
package thunderheadeng.gui;

import java.awt.Cursor;

import javax.swing.JButton;

public class HTMLBtn extends JButton {
    public HTMLBtn(String text) {
        setBorderPainted(false);
        setContentAreaFilled(false);
        setHorizontalAlignment(LEFT);
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        setText(text);
    }

    @Override public void setText(String text) { super.setText("<html><a href=\"\">" + text + "</a></html>"); }
}
