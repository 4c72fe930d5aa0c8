// Stand-in for the maker's GUI library (thunderheadeng.gui.guiComboBox): a JComboBox whose items can be replaced
// in one call and that remembers whether the selection, or the text typed in its editor, changed.
package thunderheadeng.gui;

import java.util.Arrays;
import java.util.Collection;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

public class guiComboBox<T> extends JComboBox<T> implements Modifiable {
    public guiComboBox() {
        addActionListener(e -> setModified(true));
        ((JTextComponent) getEditor().getEditorComponent()).getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) { setModified(true); }
            public void removeUpdate(DocumentEvent e) { setModified(true); }
            public void changedUpdate(DocumentEvent e) { }
        });
    }

    public guiComboBox(Collection<T> items) {
        this();
        setItems(items);
    }

    /** Replaces the items; the selection stays when it is still among them. */
    public void setItems(Collection<T> items) {
        Object sel = getSelectedItem();
        DefaultComboBoxModel<T> model = new DefaultComboBoxModel<>();
        model.addAll(items);
        setModel(model);
        if (isEditable() || items.contains(sel))
            setSelectedItem(sel);
        else
            setSelectedIndex(-1);
    }

    public void setItems(T[] items) { setItems(Arrays.asList(items)); }

    /** The selected item (in an editable box, the text typed). */
    @Override
    @SuppressWarnings("unchecked")
    public T getSelectedItem() { return (T) (isEditable() ? getEditor().getItem() : super.getSelectedItem()); }
}
