// Stand-in for the maker's GUI library (thunderheadeng.gui.wizard.AWizardCard): one page of a WizardDlg. It loads
// from and saves to the wizard's data object, says which buttons are enabled and which page comes next.
package thunderheadeng.gui.wizard;

import java.awt.Dimension;

import thunderheadeng.gui.guiPanel;

public abstract class AWizardCard<T> extends guiPanel {
    /** Actions asked about in isActionEnabled (Back is enabled whenever there is a card to go back to). */
    public static final int ACTION_CANCEL = 0, ACTION_NEXT = 1, ACTION_FINISH = 4;

    private final String d_title;

    public AWizardCard(String title) { d_title = title; }

    public String getTitle() { return d_title; }

    public abstract void initFrom(T data);

    public abstract void saveTo(T data);

    /** By default Cancel is always enabled, Next when there is a next card, Finish when there is none. */
    public boolean isActionEnabled(T data, int action) {
        switch (action) {
        case ACTION_CANCEL:
            return true;
        case ACTION_NEXT:
            return getNext() != null;
        case ACTION_FINISH:
            return getNext() == null;
        default:
            return false;
        }
    }

    /** The card after this one, or null. */
    public AWizardCard getNext() { return null; }

    /** Called when the wizard is cancelled on this card. */
    public void cancel() {
    }

    protected static Dimension getMaxDimension(Dimension a, Dimension b) {
        return new Dimension(Math.max(a.width, b.width), Math.max(a.height, b.height));
    }
}
