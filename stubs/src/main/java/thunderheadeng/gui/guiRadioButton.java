// Stand-in for the maker's GUI library (thunderheadeng.gui.guiRadioButton): a JRadioButton that remembers whether
// it changed.
package thunderheadeng.gui;

import javax.swing.JRadioButton;

public class guiRadioButton extends JRadioButton implements Modifiable
{
    private boolean d_modified;

    public guiRadioButton(String text)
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
