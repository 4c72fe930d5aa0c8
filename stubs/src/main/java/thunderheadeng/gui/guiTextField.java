// Stand-in for the maker's GUI library (thunderheadeng.gui.guiTextField): a JTextField that remembers whether its
// text changed.
package thunderheadeng.gui;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class guiTextField extends JTextField implements Modifiable
{
    private boolean d_modified;

    public guiTextField()
    {
        super(10);
        getDocument().addDocumentListener(new DocumentListener()
        {
            @Override
            public void insertUpdate(DocumentEvent e)
            {
                d_modified = true;
            }

            @Override
            public void removeUpdate(DocumentEvent e)
            {
                d_modified = true;
            }

            @Override
            public void changedUpdate(DocumentEvent e)
            {
                d_modified = true;
            }
        });
    }

    @Override
    public boolean isModified()
    {
        return d_modified;
    }

    @Override
    public void setModified(boolean m)
    {
        d_modified = m;
    }
}
