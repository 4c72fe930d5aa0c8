// Stand-in for the maker's GUI library (thunderheadeng.gui.GridBagHelper): lays out a container row by row in a
// GridBagLayout. Row items: a Component, a String (becomes a label), an Integer n (an n-pixel gap; at the end of a
// row it also takes the spare width), and modifiers of the item before: Double (its weightx), double[] {wx, wy},
// int[] {gridwidth, gridheight}, Fill, Anchor.
package thunderheadeng.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;

public class GridBagHelper {
    public enum Fill { HORIZONTAL }

    public enum Anchor { RIGHT }

    /** Width of one indent level, in pixels. */
    public int d_indent = 12;
    /** Space above every row but the first, in pixels. */
    public int d_rowSpace = 6;

    private final Container d_container;
    private final GridBagLayout d_layout = new GridBagLayout();
    private final int d_colSpace;
    private int d_row, d_col, d_level;

    public GridBagHelper(Container c) { this(c, true); }

    /** With spacing, cells of a row are 6 pixels apart. */
    public GridBagHelper(Container c, boolean spacing) {
        d_container = c;
        d_colSpace = spacing ? 6 : 0;
        c.setLayout(d_layout);
    }

    public void indent() { d_level++; }

    public void unindent() { d_level--; }

    /** Adds items to the current row. */
    public void add(Object... items) {
        Component last = null;
        for (int i = 0; i < items.length; i++) {
            final Object item = items[i] instanceof String ? new guiLabel((String) items[i]) : items[i];
            if (item instanceof Integer) {
                int n = (Integer) item;
                last = place(Box.createRigidArea(new Dimension(n, 0)));
                if (i == items.length - 1)
                    modify(last, c -> c.weightx = 1);
            } else if (item instanceof Component)
                last = place((Component) item);
            else if (item instanceof Double)
                modify(last, c -> {
                    c.weightx = (Double) item;
                    if (c.weightx > 0 && c.fill == GridBagConstraints.NONE)
                        c.fill = GridBagConstraints.HORIZONTAL;
                });
            else if (item instanceof double[]) {
                double[] w = (double[]) item;
                modify(last, c -> {
                    c.weightx = w[0];
                    c.weighty = w[1];
                    c.fill = w[0] > 0 && w[1] > 0 ? GridBagConstraints.BOTH
                            : w[0] > 0 ? GridBagConstraints.HORIZONTAL
                            : w[1] > 0 ? GridBagConstraints.VERTICAL : c.fill;
                });
            } else if (item instanceof int[]) {
                int[] span = (int[]) item;
                modify(last, c -> {
                    c.gridwidth = span[0];
                    c.gridheight = span[1];
                });
                d_col += span[0] - 1;
            } else if (item instanceof Fill)
                modify(last, c -> c.fill = GridBagConstraints.HORIZONTAL);
            else if (item instanceof Anchor)
                modify(last, c -> c.anchor = GridBagConstraints.EAST);
        }
    }

    /** Adds items as a row of their own. */
    public void addRow(Object... items) {
        add(items);
        d_row++;
        d_col = 0;
    }

    /** Adds an indented row. */
    public void addIdentRow(Object... items) {
        indent();
        addRow(items);
        unindent();
    }

    /** Adds one item (a Component or a String) spanning the whole row and filling its width. */
    public void addFilledRow(Object item) {
        Component c = item instanceof String ? new guiLabel((String) item) : (Component) item;
        place(c);
        modify(c, gbc -> {
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.weightx = 1;
        });
        d_row++;
        d_col = 0;
    }

    /** Ends the layout: spare space goes below and right of the rows. */
    public void finalizeRows() { GridBagUtil.addGlue(d_container); }

    private Component place(Component comp) {
        int left = d_col == 0 ? d_indent * d_level : d_colSpace;
        GridBagConstraints c = new GridBagConstraints(d_col, d_row, 1, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(d_row > 0 ? d_rowSpace : 0, left, 0, 0), 0, 0);
        d_container.add(comp, c);
        d_col++;
        return comp;
    }

    private void modify(Component comp, java.util.function.Consumer<GridBagConstraints> change) {
        if (comp == null)
            return;
        GridBagConstraints c = d_layout.getConstraints(comp);
        change.accept(c);
        d_layout.setConstraints(comp, c);
    }
}
