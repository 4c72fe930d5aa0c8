// Stand-in for the maker's GUI library (thunderheadeng.gui.guiCheckBox): a JCheckBox that remembers whether the
// user changed it.
package thunderheadeng.gui;

import javax.swing.JCheckBox;

public class guiCheckBox extends JCheckBox implements Modifiable
{
    private boolean d_modified;

    public guiCheckBox(String text)
    {
        super(text);
        addItemListener(e -> d_modified = true);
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
