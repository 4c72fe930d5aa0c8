/*
 * Shows a value as a read-only summary and edits it in a modal dialog with an editor that a
 * supplier creates anew for each edit. In HTML mode the summary is the text of an HTML button; in
 * BUTTON mode it is a non-editable text field beside an "Edit..." button. Either control runs
 * editValue later on the event queue, which copies the current value into the new editor and, only
 * when the dialog closes with OK, stores the result back through setValue. The value changes only
 * through that dialog, so saveValue just returns it.
 */
package merlin.gui.value;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import merlin.Intl;

import thunderheadeng.gui.GridBagHelper;
import thunderheadeng.gui.HTMLBtn;
import thunderheadeng.gui.guiTextField;

public class PopupValEditor<T> extends AValEditor<T> implements IValEditor<T> {
    public enum Mode {
        HTML, BUTTON
    }

    /**
     * Chooses which controls exist: in HTML mode d_fldText and d_editButton are null, in BUTTON
     * mode d_htmlBtn is null.
     */
    private final Mode                           d_mode;
    private final Supplier<? extends IValEditor<T>>   d_editor;
    private final String                          d_desc;
    private final Function<T, String>                     d_formatter;

    private final guiTextField                        d_fldText;
    private final JButton                        d_editButton;
    private final HTMLBtn                        d_htmlBtn;

    public PopupValEditor(final Mode mode, final Class<T> cls,
            final String desc,
            final Supplier<? extends IValEditor<T>> editor,
            final Function<T, String> formatter) {
        super(cls);
        d_mode = mode;
        d_formatter = formatter;
        d_editor = editor;
        d_desc = desc;

        final ActionListener l =
                (e) -> SwingUtilities.invokeLater(() -> editValue());

        if (d_mode == Mode.HTML) {
            d_fldText = null;
            d_editButton = null;
            d_htmlBtn = new HTMLBtn("");
            d_htmlBtn.addActionListener(l);
        } else {
            d_htmlBtn = null;
            d_fldText = new guiTextField();
            d_fldText.setEditable(false);
            final Dimension size = d_fldText.getPreferredSize();
            // Widens the text field to two and a half times its default preferred width, keeping
            // its height.
            d_fldText.setPreferredSize(new Dimension((int) (size.width * 2.5),
                    size.height));

            d_editButton = new JButton(Intl.intl("Edit..."));
            d_editButton.addActionListener(l);
        }

        final GridBagHelper gbh = new GridBagHelper(this);
        // Lays out its own controls with the same add method a containing form would use.
        add(gbh);
        gbh.finalizeRows();
    }

    @Override public void add(final GridBagHelper gbh) {
        if (d_mode == Mode.HTML) {
            gbh.add(d_htmlBtn, 1.0);
        } else {
            gbh.add(d_fldText, 1.0, d_editButton);
        }
    }

    @Override public T saveValue() {
        return getValue();
    }

    /**
     * Turns the value into text with the formatter; empty text clears the tooltip, and the HTML
     * button's tooltip is wrapped in html tags so it renders as markup.
     */
    @Override public void loadValue(final T val) {
        final String txt = d_formatter.apply(val);

        switch (d_mode) {
            case BUTTON:
                d_fldText.setText(txt);
                d_fldText.setCaretPosition(0);

                d_fldText.setToolTipText(txt.isEmpty() ? null : txt);
                break;
            case HTML:
                d_htmlBtn.setText(txt);

                d_htmlBtn.setToolTipText(txt.isEmpty() ? null : "<html>" + txt
                        + "</html>");
                break;
        }
    }

    /**
     * Returns true only when the dialog is confirmed; the dialog's parent is the window holding
     * whichever control exists in the current mode.
     */
    public boolean editValue() {
        final Window parent =
                SwingUtilities.getWindowAncestor(d_htmlBtn != null ? d_htmlBtn
                        : d_fldText);
        final IValEditor<T> editor = d_editor.get();
        editor.setValue(getValue());

        if (new EditValDlg<T>(parent, d_desc, editor).doModal() == EditValDlg.OK) {
            setValue(editor.getValue());
            return true;
        }
        return false;
    }
}
