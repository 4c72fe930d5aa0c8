// Stand-in for the maker's GUI library (thunderheadeng.gui.guiDialog): a JDialog with a dialog pane and a row of
// buttons chosen by flags (1 OK, 8 Cancel, 16 Close). OK validates the value fields first; doModal returns the
// flag of the button that closed it.
package thunderheadeng.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.WindowConstants;

public class guiDialog extends JDialog {
    public static final int OK = 1, CANCEL = 8, CLOSE = 16;

    private final guiPanel d_dialogPane = new guiPanel();
    private final guiPanel d_buttonPanel = new guiPanel(new FlowLayout(FlowLayout.RIGHT));
    private final Map<Integer, JButton> d_buttons = new LinkedHashMap<>();
    private final List<AbstractDlgListener> d_listeners = new ArrayList<>();
    private int d_result;

    public guiDialog(Window parent, String title, int flags) {
        super(parent, title);
        d_dialogPane.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(d_dialogPane, BorderLayout.CENTER);
        getContentPane().add(d_buttonPanel, BorderLayout.SOUTH);
        addButton(flags, OK, "OK");
        addButton(flags, CANCEL, "Cancel");
        addButton(flags, CLOSE, "Close");
        for (JButton b : d_buttons.values())
            d_buttonPanel.add(b);
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                press(d_buttons.containsKey(CANCEL) || !d_buttons.containsKey(CLOSE) ? CANCEL : CLOSE);
            }
        });
    }

    private void addButton(int flags, int id, String text) {
        if ((flags & id) == 0)
            return;
        JButton b = new JButton(text);
        b.addActionListener(e -> press(id));
        d_buttons.put(id, b);
    }

    /** What the button with the given flag does: OK closes only when the data are valid. */
    private void press(int id) {
        if (id == OK && !validateData(true, false))
            return;
        d_result = id;
        setVisible(false);
        for (AbstractDlgListener l : new ArrayList<>(d_listeners)) {
            if (id == OK)
                l.okPressed();
            else if (id == CANCEL)
                l.cancelPressed();
            else
                l.closePressed();
        }
    }

    public guiPanel getDialogPane() { return d_dialogPane; }

    public guiPanel getButtonPanel() { return d_buttonPanel; }

    public JButton getButton(int id) { return d_buttons.get(id); }

    /** Replaces the row of buttons. */
    public void setButtons(JComponent[] buttons) {
        d_buttonPanel.removeAll();
        for (JComponent b : buttons)
            d_buttonPanel.add(b);
        d_buttonPanel.revalidate();
    }

    public void addDlgListener(AbstractDlgListener l) { d_listeners.add(l); }

    /** Shows the dialog modally; returns the flag of the button that closed it (OK is 1). */
    public int doModal() {
        d_result = 0;
        setModal(true);
        showDialog();
        return d_result;
    }

    /** Shows the dialog and returns at once; listeners hear how it is closed. */
    public void doModeless() {
        setModal(false);
        showDialog();
    }

    private void showDialog() {
        pack();
        setLocationRelativeTo(getOwner());
        setVisible(true);
    }

    /** Checks the value fields of the dialog pane; with prompt, an invalid one shows why. */
    public boolean validateData(boolean prompt, boolean canThrow) {
        return d_dialogPane.validateData(prompt, canThrow);
    }

    public void setModified(boolean m) { d_dialogPane.setModified(m); }

    public void showMessageBox(String msg) {
        JOptionPane.showMessageDialog(this, msg, getTitle(), JOptionPane.INFORMATION_MESSAGE);
    }

    public static void showInvalidEntryMessage(Component parent, String msg) {
        JOptionPane.showMessageDialog(parent, msg, "Invalid Entry", JOptionPane.ERROR_MESSAGE);
    }
}
