// Stand-in for the maker's GUI library (thunderheadeng.gui.wizard.WizardDlg): a dialog that steps through
// AWizardCards with Back / Next / Finish / Cancel. Each card loads from the data object when shown and saves to it
// when left forward; doModal returns OK when finished.
package thunderheadeng.gui.wizard;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Window;
import java.util.ArrayDeque;
import java.util.Deque;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;

import thunderheadeng.gui.guiDialog;
import thunderheadeng.gui.guiLabel;

public class WizardDlg<T> extends guiDialog {
    private final JButton d_back = new JButton("< Back"), d_next = new JButton("Next >"),
            d_finish = new JButton("Finish"), d_cancel = new JButton("Cancel");
    private final Deque<AWizardCard<T>> d_history = new ArrayDeque<>();
    private final String d_title;
    private AWizardCard<T> d_card;
    private T d_data;
    private boolean d_finished;

    public WizardDlg(Window parent, String title, String subtitle, AWizardCard<T> first) {
        super(parent, title, 0);
        d_title = title;
        guiLabel lbl = new guiLabel(subtitle);
        lbl.setFont(lbl.getFont().deriveFont(Font.BOLD));
        lbl.setBorder(BorderFactory.createEmptyBorder(0, 0, 12, 0));
        getDialogPane().add(lbl, BorderLayout.NORTH);
        setButtons(new JComponent[] { d_back, d_next, d_finish, d_cancel });
        d_back.addActionListener(e -> show(d_history.pop()));
        d_next.addActionListener(e -> {
            if (leave()) {
                d_history.push(d_card);
                show(d_card.getNext());
            }
        });
        d_finish.addActionListener(e -> {
            if (leave()) {
                d_finished = true;
                setVisible(false);
            }
        });
        d_cancel.addActionListener(e -> setVisible(false));
        d_card = first;
    }

    /** Sets the data object the cards edit and shows the first card. */
    public void init(T data) {
        d_data = data;
        show(d_card);
    }

    /** Shows the wizard; OK when the user finished it. */
    @Override
    public int doModal() {
        d_finished = false;
        super.doModal();
        if (!d_finished)
            d_card.cancel();
        return d_finished ? OK : 0;
    }

    /** Validates the current card and saves it to the data; false when it is invalid. */
    private boolean leave() {
        if (!d_card.validateData(true, false))
            return false;
        d_card.saveTo(d_data);
        return true;
    }

    private void show(AWizardCard<T> card) {
        if (d_card != null)
            getDialogPane().remove(d_card);
        d_card = card;
        card.initFrom(d_data);
        getDialogPane().add(card, BorderLayout.CENTER);
        setTitle(d_title + " - " + card.getTitle());
        d_back.setEnabled(!d_history.isEmpty());
        d_next.setEnabled(card.isActionEnabled(d_data, AWizardCard.ACTION_NEXT));
        d_finish.setEnabled(card.isActionEnabled(d_data, AWizardCard.ACTION_FINISH));
        d_cancel.setEnabled(card.isActionEnabled(d_data, AWizardCard.ACTION_CANCEL));
        getDialogPane().revalidate();
        getDialogPane().repaint();
    }
}
