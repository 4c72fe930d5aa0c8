// Stand-in for the maker's GUI library (thunderheadeng.gui.guiURLLabel): a label showing a link that opens the
// address in the desktop browser when clicked.
package thunderheadeng.gui;

import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URI;

public class guiURLLabel extends guiLabel {
    public guiURLLabel(String url) {
        super("<html><a href=\"" + url + "\">" + url + "</a></html>");
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                try {
                    Desktop.getDesktop().browse(new URI(url));
                } catch (Exception ex) {
                    guiUtil.showError(guiURLLabel.this, "Error", "Could not open " + url, ex);
                }
            }
        });
    }
}
