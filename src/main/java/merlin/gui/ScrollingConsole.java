/*
 * Shows a scrollable, read-only styled text pane to which lines are appended, each ending in the
 * platform line separator, with the caret kept at the end so the view follows the newest text.
 * Observable sources are attached through addUpdater, which registers an Updater that turns each
 * notification into a line in its own foreground colour; removeUpdater detaches it using the
 * observable the Updater remembers. The text pane sits inside a WrapFixer panel that controls how
 * the viewport sizes it, and writeText dumps the whole document to a stream.
 */
package merlin.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.PrintStream;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.Scrollable;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import thunderheadeng.gui.guiPanel;
import thunderheadeng.util.IdentityHashSet;
import thunderheadeng.util.PropertySet;

public class ScrollingConsole extends JScrollPane {

    /**
     * Platform separator; addLine appends it only when missing, so on Unix "done" becomes "done\n"
     * while "done\n" is kept unchanged.
     */
    private static final String nl = System.getProperty("line.separator");

    /**
     * Shared, mutable default style: edits made through getDefaultStyle affect later
     * addLine(String) calls, while each Updater copies it when created.
     */
    private MutableAttributeSet d_attrDefault = new SimpleAttributeSet();
    private JTextPane d_textPane;

    /**
     * Identity-based set, so removeUpdater only matches the exact handle that addUpdater returned.
     */
    private Set d_updaters;

    public ScrollingConsole() {
        super();

        setAutoscrolls(true);

        d_updaters = new IdentityHashSet();

        d_textPane = new JTextPane();
        d_textPane.setEditable(false);
        setViewportView(new WrapFixer(d_textPane));
        // Matches the viewport colour to the text pane so the area below short content looks the
        // same.
        getViewport().setBackground(d_textPane.getBackground());

        Document doc = d_textPane.getStyledDocument();
        doc.addDocumentListener(new DocumentListener() {
            public void changedUpdate(DocumentEvent event) {};
            public void removeUpdate(DocumentEvent event) {};
            public void insertUpdate(DocumentEvent event) {
                // Moving the caret to the end after every insertion scrolls the pane to the latest
                // line; removals and attribute changes leave the caret alone.
                d_textPane.setCaretPosition(doc.getLength());
            };
        });

    }

    /**
     * Prints the full document text with no trailing separator added; a BadLocationException is
     * printed, not thrown.
     */
    public void writeText(PrintStream stream) {
        Document document = d_textPane.getDocument();
        try {
            stream.print(document.getText(0,document.getLength()));
        } catch (BadLocationException e) {
            e.printStackTrace();
        }
    }

    public MutableAttributeSet getDefaultStyle() {
        return d_attrDefault;
    }

    /**
     * Always appends at the document end; text must be non-null because endsWith is called on it.
     */
    public void addLine(AttributeSet attributes,String text) {
        Document document = d_textPane.getDocument();
        String sToAdd = text;
        if (!sToAdd.endsWith(nl)) {
            sToAdd+=nl;
        }
        try {
            document.insertString(document.getLength(), sToAdd, attributes);
        } catch (BadLocationException e) {
            e.printStackTrace();
        }
    }

    public void addLine(String text) {
        addLine(getDefaultStyle(),text);
    }

    public boolean removeUpdater(Object updater) {
        // Returns false without touching any observable when the handle was never added or was
        // already removed.
        if (!d_updaters.remove(updater)) {
            return false;
        }
        ((Updater) updater).d_observable.deleteObserver((Updater) updater);
        return true;
    }

    /**
     * The returned Object is an opaque handle to pass back to removeUpdater later.
     */
    public Object addUpdater(Observable observable,Color color) {
        Updater updater = new Updater(this,color);
        observable.addObserver(updater);
        updater.d_observable = observable;
        d_updaters.add(updater);
        return updater;
    }

    private static class Updater implements Observer {
        private ScrollingConsole d_console;
        private MutableAttributeSet d_attr;
        private Observable d_observable;

        public Updater(ScrollingConsole console,Color color) {
            d_console = console;
            // Copies the console's default style at this moment, then overrides only the
            // foreground colour.
            d_attr = new SimpleAttributeSet(d_console.getDefaultStyle());
            StyleConstants.setForeground(d_attr,color);
        }

        /** Add the msg as a line to the console
         *
         * @param o the Observable instance
         * @param arg an object to print; if it is a PropertySet, print
         * out the map instead
         */
        public void update(Observable o, Object arg) {
            String sMsg;
            if (arg instanceof PropertySet) {
                PropertySet props = (PropertySet)arg;
                sMsg = props.getMap().toString();
            } else {
                // arg must be non-null, since its toString supplies the line text.
                sMsg = arg.toString();
            }
            d_console.addLine(d_attr,sMsg);
        }

    } // end nested Updater class

    private static class WrapFixer extends guiPanel implements Scrollable {
        private JTextPane d_text;

        public WrapFixer(JTextPane text) {
            super(new BorderLayout());

            d_text = text;
            // NORTH keeps the text pane at its preferred height at the top instead of stretching
            // it over the panel.
            add(d_text,BorderLayout.NORTH);
        }

        public Dimension getPreferredScrollableViewportSize() {
            return d_text.getPreferredScrollableViewportSize();
        }

        public int getScrollableBlockIncrement(Rectangle visibleRect,
                int orientation, int direction) {
            return d_text.getScrollableBlockIncrement(visibleRect,orientation,direction);
        }

        /**
         * Reporting no tracking in either direction makes the viewport size this panel to its
         * preferred size and show scrollbars rather than shrink it.
         */
        public boolean getScrollableTracksViewportHeight() {
            return false;
        }

        public boolean getScrollableTracksViewportWidth() {
            return false;
        }

        public int getScrollableUnitIncrement(Rectangle visibleRect,
                int orientation, int direction) {
            return d_text.getScrollableUnitIncrement(visibleRect,orientation,direction);
        }

    }
}
