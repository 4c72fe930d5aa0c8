// Stand-in for the maker's GUI library (thunderheadeng.gui.GridBagUtil): one-call GridBagConstraints placement.
package thunderheadeng.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;

public class GridBagUtil {
    public static void add(Container c, Component comp, int gridx, int gridy, int gridwidth, int gridheight,
            int top, int left, int bottom, int right, int fill, double weightx, double weighty) {
        add(c, comp, gridx, gridy, gridwidth, gridheight, top, left, bottom, right, fill, weightx, weighty,
                GridBagConstraints.CENTER);
    }

    public static void add(Container c, Component comp, int gridx, int gridy, int gridwidth, int gridheight,
            int top, int left, int bottom, int right, int fill, double weightx, double weighty, int anchor) {
        c.add(comp, new GridBagConstraints(gridx, gridy, gridwidth, gridheight, weightx, weighty, anchor, fill,
                new Insets(top, left, bottom, right), 0, 0));
    }

    /**
     * Adds an empty cell below and right of everything in c (a GridBagLayout container) that takes the spare
     * width and height, so the rest keeps to the top left; a direction some component already stretches in is
     * left to it.
     */
    public static void addGlue(Container c) {
        GridBagLayout layout = (GridBagLayout) c.getLayout();
        int maxX = 0, maxY = 0;
        boolean wideX = false, wideY = false;
        for (Component comp : c.getComponents()) {
            GridBagConstraints gbc = layout.getConstraints(comp);
            maxX = Math.max(maxX, gbc.gridx + Math.max(1, gbc.gridwidth));
            maxY = Math.max(maxY, gbc.gridy + Math.max(1, gbc.gridheight));
            wideX |= gbc.weightx > 0;
            wideY |= gbc.weighty > 0;
        }
        add(c, Box.createGlue(), maxX, maxY, 1, 1, 0, 0, 0, 0, GridBagConstraints.BOTH, wideX ? 0 : 1,
                wideY ? 0 : 1);
    }
}
