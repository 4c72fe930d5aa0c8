/*
 * Shows a resizable dialog with one toggle button per model name, laid out left to right in
 * wrapping rows inside a scroll pane, and lets the user pick one model or several. OK is refused
 * while nothing is selected. Selection state lives only in the buttons, and the current mode
 * decides whether they share a ButtonGroup. Each time the dialog is shown while d_loaded is false,
 * a background thread loads a preview image per model and hands colored and grayed icons back to
 * the event thread. Resize events recompute the panel's preferred size so the rows wrap to the new
 * width.
 */
package merlin.gui;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.image.FilteredImageSource;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.GrayFilter;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;

import merlin.Intl;
import merlin.util.MerlinUtil;

import thunderheadeng.gui.GridBagUtil;
import thunderheadeng.gui.guiDialog;
import thunderheadeng.gui.guiLabel;
import thunderheadeng.gui.guiPanel;

/**
 * Allows selection of a 3D model or models for an occupant.
 */
public class OccModelChooser extends guiDialog implements ComponentListener {

    private guiPanel d_selectorPanel;
    private JButton d_btnClearAll;
    private guiLabel d_info;

    /** image size. Includes all insets. */
    private Dimension d_szBtn;

    /** horizontal gap between images */
    private int d_hgap;

    /** vertical gap between rows */
    private int d_vgap;

    /**
     * Map of name->({@link ModelImageButton})
     */
    private Map<String, ModelImageButton> d_buttonMap;
    /**
     * Checked in componentShown to decide whether to start the image loader thread.
     */
    private boolean d_loaded;
    /**
     * Starts as null so that the constructor's setSelectionMode(MULTIPLE) passes the change check
     * and sets the label text, Clear All visibility and grouping.
     */
    private SelectionMode d_selMode = null;
    /**
     * In SINGLE mode every button is in this group, so selecting one deselects the others; in
     * MULTIPLE mode the group is empty.
     */
    private final ButtonGroup d_btnGroup = new ButtonGroup();

    /**
     * init must run before setSelectionMode, which uses d_info, d_btnClearAll and d_buttonMap.
     */
    public OccModelChooser(Window owner, Collection<String> models) {
        super(owner, Intl.intl("3D Model"), OK | CANCEL);
        init(models);
        setSelectionMode(SelectionMode.MULTIPLE);
    }

    /**
     * Sets the selection mode.
     */
    public void setSelectionMode(SelectionMode selMode) {
        // A call with the current mode does nothing, so buttons are not added to the group twice.
        if (d_selMode != selMode) {
            d_selMode = selMode;
            if (selMode == SelectionMode.SINGLE) {
                // The selection is trimmed to the first selected button in map order before the
                // buttons join the group; adding a second selected button to a ButtonGroup would
                // otherwise deselect it anyway, in add order.
                Collection<String> oldSelection = getSelectedModels();
                if (oldSelection.size() > 1) {
                    // unselect all but first item
                    selectModels(Collections.singleton(oldSelection.iterator().next()), false);
                }
            }
            String info = (selMode == SelectionMode.SINGLE) ? Intl.intl("Select the 3D model for this profile.")
                : Intl.intl("Click to enable or disable 3D models for this profile.");
            d_info.setText(info);
            d_btnClearAll.setVisible(selMode == SelectionMode.MULTIPLE);

            for (ModelImageButton btn : d_buttonMap.values()) {
                if (selMode == SelectionMode.SINGLE) {
                    d_btnGroup.add(btn);
                } else {
                    d_btnGroup.remove(btn);
                }
            }
        }
    }

    public SelectionMode getSelectionMode() {
        return d_selMode;
    }

    /**
     * d_szBtn is taken from the first button only, and the layout math treats every button as that
     * size.
     */
    private void init(Collection<String> models) {
        setResizable(true);
        d_loaded = false;
        d_szBtn = null;
        d_hgap = 6;
        d_vgap = 4;
        d_buttonMap = new LinkedHashMap<String, ModelImageButton>();
        d_selectorPanel = new guiPanel(new FlowLayout(FlowLayout.LEFT, d_hgap, d_vgap));

        // create button per model
        for (String name : models) {
            ModelImageButton btn = new ModelImageButton(name);
            d_buttonMap.put(name, btn);
            d_selectorPanel.add(btn);
            if (d_szBtn == null) {
                d_szBtn = btn.getPreferredSize();
            }
        }
        // With no models, a throwaway button supplies the cell size so calcPreferredSize never
        // reads a null d_szBtn.
        if (models.isEmpty()) {
            d_szBtn = new ModelImageButton("foo").getPreferredSize();
        }
        d_info = new guiLabel();
        d_btnClearAll = new JButton(new ClearAllAction());

        // 640 matches the initial dialog width set on the next line.
        d_selectorPanel.setPreferredSize(calcPreferredSize(640));
        setSize(640, 480);

        JScrollPane scroller = new JScrollPane(d_selectorPanel);
        scroller.getVerticalScrollBar().setUnitIncrement(16);

        guiPanel dlgPane = getDialogPane();
        dlgPane.setLayout(new GridBagLayout());
        GridBagUtil.add(dlgPane, d_info, 0, 0, 1, 1, 0, 0, 6, 0, 0, 0., 0., GridBagConstraints.WEST);
        GridBagUtil.add(dlgPane, d_btnClearAll, 1, 0, 1, 1, 0, 0, 6, 0, 0, 0., 0., GridBagConstraints.EAST);
        GridBagUtil.add(dlgPane, scroller, 0, 1, 2, 1, 0, 0, 0, 0, GridBagConstraints.BOTH, 1., 1., GridBagConstraints.WEST);

        // The dialog listens to its own events: resizing re-wraps the rows and showing starts
        // image loading.
        addComponentListener(this);
    }

    /**
     * @param width
     * @return preferred size, given a panel of the specified width
     */
    private Dimension calcPreferredSize(int width) {

        // available width = width - left - right
        int nCols = Math.max(1, (width - d_hgap) / (d_szBtn.width + d_hgap));
        // Columns fit as many button-plus-gap cells as the width allows after the leading gap, and
        // rows round up. For example, a 640 width, 100x120 buttons, gaps of 6 and 4, and 12 models
        // give nCols = 634/106 = 5, nRows = ceil(12/5) = 3, pw = 5*106+6 = 536 and ph = 3*124+4 =
        // 376. Math.max keeps at least one column and one row for a narrow width or an empty map.
        int nRows = Math.max(1, (int) Math.ceil(d_buttonMap.size() / (double) nCols));
        int pw = nCols * (d_szBtn.width + d_hgap) + d_hgap;
        int ph = nRows * (d_szBtn.height + d_vgap) + d_vgap;
        return new Dimension(pw, ph);
    }

    @Override
    public boolean validateData(boolean prompt, boolean canThrow) {
        if (!super.validateData(prompt, canThrow)) {
            return false;
        }

        // Runs only after the base validation passes, and blocks OK in either mode when no button
        // is selected.
        if (getSelectedModels().isEmpty()) {
            showMessageBox(Intl.intl("Please select at least one 3D model."));
            return false;
        }
        return true;
    }

    public void selectModel(String name, boolean selOnly) {
        selectModels(Collections.singleton(name), selOnly);
    }

    /**
     * With selOnly true the names are added to the current selection; with false they replace it.
     * For example, with A selected, {C} and true leaves A and C selected, and {C} and false leaves
     * only C. In SINGLE mode, selOnly true with an existing selection changes nothing.
     */
    public void selectModels(Collection<String> names, boolean selOnly) {
        if (d_selMode == SelectionMode.SINGLE) {
            // ignore if previously selected and selOnly == true
            if (selOnly && !getSelectedModels().isEmpty()) {
                return;
            }
            // take only first item
            if (names.size() > 1) {
                names = Collections.singleton(names.iterator().next());
            }
        }

        // Names that have no button are ignored; every button's state is set explicitly on each
        // pass.
        for (String key : d_buttonMap.keySet()) {
            ModelImageButton btn = d_buttonMap.get(key);
            boolean isSelected = btn.isSelected();
            boolean doSel = names.contains(key) || (isSelected && selOnly);
            btn.setSelected(doSel);
        }
    }

    /**
     * @return single selected model, or null.
     */
    public String getSelectedModel() {
        // Returns the first selected name in map order, which in SINGLE mode is the only one.
        Collection<String> sel = getSelectedModels();
        return sel.isEmpty() ? null : sel.iterator().next();
    }

    /**
     * Returns a collection of the selected model names.
     */
    public Collection<String> getSelectedModels() {
        // Builds a new list in the order the models were given, so callers may modify it.
        List<String> models = new ArrayList<String>();
        for (String name : d_buttonMap.keySet()) {
            ModelImageButton btn = d_buttonMap.get(name);
            if (btn.isSelected()) {
                models.add(name);
            }
        }
        return models;
    }

    // *** ComponentListener ***

    public void componentHidden(ComponentEvent arg0) {}

    public void componentMoved(ComponentEvent arg0) {}

    /**
     * The viewport gives the panel its preferred size, so a FlowLayout there would not wrap on its
     * own. Deriving the preferred size from the dialog's width makes the rows wrap, and invalidate
     * marks the panel for re-layout.
     */
    public void componentResized(ComponentEvent e) {
        // necessary because we are in a scroll pane
        d_selectorPanel.setPreferredSize(calcPreferredSize(getSize().width));
        d_selectorPanel.invalidate();
    }

    /**
     * Add images to all buttons.
     */
    private void loadImages() {
        // Runs on the loader thread, so icons are only built here and installed on the event
        // thread.
        for (String name : d_buttonMap.keySet()) {
            ModelImageButton btn = d_buttonMap.get(name);
            Image img = MerlinUtil.get3dModelPreviewImage(name);
            ImageIcon colored = new ImageIcon(img);
            // A brightened filter at 50 percent gray gives the unselected look.
            GrayFilter filter = new GrayFilter(true, 50);
            Image gsImg = btn.createImage(new FilteredImageSource(img.getSource(), filter));
            ImageIcon gray = new ImageIcon(gsImg);
            // btn is effectively final per iteration, so each queued task sets its own button's
            // icons.
            EventQueue.invokeLater(() -> btn.setIcons(colored, gray));
        }
    }

    public void componentShown(ComponentEvent arg0) {
        if (!d_loaded) {
            Thread loader = new Thread(new Runnable() {
                @Override
                public void run() {
                    loadImages();
                }
            });
            loader.start();
        }
    }

    /**
     * Deselects every button by replacing the selection with an empty set; it is only visible in
     * MULTIPLE mode.
     */
    private class ClearAllAction extends AbstractAction {
        public ClearAllAction() {
            super(Intl.intl("Clear All"));
        }

        @Override
        public void actionPerformed(ActionEvent arg0) {
            selectModels(Collections.<String> emptySet(), false);
        }
    }

    public static enum SelectionMode {
        SINGLE, MULTIPLE
    }

    /**
     * Starts with the default occupant image and shows the model name centered below the icon.
     */
    private static class ModelImageButton extends JToggleButton {
        public ModelImageButton(String modelName) {
            super(modelName, new ImageIcon(MerlinUtil.DEFAULT_OCCMODEL_IMAGE));
            setVerticalTextPosition(JToggleButton.BOTTOM);
            setHorizontalTextPosition(JToggleButton.CENTER);

            Insets insets = getMargin();
            // Copies the left margin to the top margin; the bottom and right margins are left as
            // they are.
            insets.top = insets.left; // make margins square
            setMargin(insets);
        }

        /**
         * Sets the unselected (gray) and selected (colored) icons.
         */
        public void setIcons(Icon colored, Icon gray) {
            // Selected buttons show the colored preview and unselected ones the gray version.
            setIcon(gray);
            setSelectedIcon(colored);
        }
    }
}
