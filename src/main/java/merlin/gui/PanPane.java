/*
 * Wraps a scroll pane whose scrollbars are never shown and pans it horizontally with west and east
 * arrow buttons that drive the hidden horizontal scrollbar's actions. A click performs one step,
 * and holding the left mouse button repeats the step on a Swing timer every d_scrollDt
 * milliseconds until release. One shared listener re-evaluates the arrows whenever the scroll pane
 * or its view is resized or the viewport changes. An arrow that cannot pan further paints as plain
 * background. scroll jumps straight to an extreme in any of four directions.
 */
package merlin.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.EtchedBorder;
import javax.swing.plaf.basic.BasicArrowButton;

/**
 * JPanel with a covered JScrollPane, such that the scrollbars are not visible.
 * Scrollbar replaced with east and west pan buttons.
 */
public class PanPane extends JPanel {
    /**
     * Default delay between repeated scroll steps while an arrow is held.
     */
    public static final int SCROLL_DT = 1; // in milliseconds
    
    public enum ScrollDir {
        LEFT, RIGHT,
        TOP, BOTTOM;
    }
    
    private final JScrollPane d_scrollPane;
    private final ArrowButton d_west;
    private final ArrowButton d_east;
    /**
     * Read when a press creates its timer, so a change applies from the next press.
     */
    private int d_scrollDt = SCROLL_DT;
    /**
     * Kept in a field so setViewportView can detach it from the old view before attaching it to
     * the new one.
     */
    private ComponentAdapter d_compListener;
    
    public PanPane() {
        this(null);
    }
    
    public PanPane(Component view) {
        super(new BorderLayout());

        setBorder(null);
        
        d_scrollPane = new JScrollPane(view, JScrollPane.VERTICAL_SCROLLBAR_NEVER, 
            JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        d_scrollPane.setBorder(null);
        // The scrollbar is never displayed but still tracks the viewport, so its value, maximum
        // and visible amount are used for both the actions and the arrow state.
        JScrollBar sb = d_scrollPane.getHorizontalScrollBar(); // controlled by us
        
        d_west = createArrowButton(sb, SwingConstants.WEST, "negativeUnitIncrement");
        add(d_west, BorderLayout.WEST);
        
        d_east = createArrowButton(sb, SwingConstants.EAST, "positiveUnitIncrement");
        add(d_east, BorderLayout.EAST);
        
        add(d_scrollPane);

        d_compListener = new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                updateBtnVis();
            }
        };
        d_scrollPane.addComponentListener(d_compListener);
        // Deferred so the arrow state is computed after the scroll change has been applied.
        d_scrollPane.getViewport().addChangeListener(e -> {
            SwingUtilities.invokeLater(() -> updateBtnVis());
        });

        if (view != null) {
            view.addComponentListener(d_compListener);
        }
        
        // Sets the initial arrow state, which is blank while the pane has no size.
        updateBtnVis();
    }
    
    public JScrollPane getScrollPane() {
        return d_scrollPane;
    }
    
    /** Creates a mouse button appropriate for scrolling horizontally. */
    private ArrowButton createArrowButton(final JScrollBar sb, int dir, String actionKey) {
        ArrowButton b = new ArrowButton(dir);

        // emulate scrollbar buttons
        b.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

        // The action is also the button's own action, so a click performs one step before any
        // timer repeats.
        final ActionMapAction action = new ActionMapAction("", sb, actionKey);
        b.setAction(action);

        b.addMouseListener(new MouseAdapter() {
            private Timer timer;

            @Override
            public void mousePressed(final MouseEvent e) {
                // A new timer is created on each left press and is discarded on release.
                if (e.getButton() == MouseEvent.BUTTON1) {
                    // A Swing Timer repeats by default, and its first firing also waits
                    // d_scrollDt. Each event reuses the press's time and modifiers.
                    timer = new Timer(d_scrollDt, (te) -> {
                        action.actionPerformed(new ActionEvent(sb, ActionEvent.ACTION_PERFORMED, actionKey, e.getWhen(),
                            e.getModifiers()));
                    });
                    timer.start();
                }
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                if (e.getButton() == MouseEvent.BUTTON1 && timer != null) {
                    timer.stop();
                    timer = null;
                }
            }
        });
        
        return b;
    }
    
    /**
     * Scrolls the scroll pane.
     * 
     * @param dir
     * @see ScrollDir
     */
    public void scroll(ScrollDir dir) {
        // LEFT and TOP go to 0; RIGHT and the default branch, which covers BOTTOM, go to the
        // largest reachable value, maximum minus visible amount. For example, a maximum of 1000
        // and a visible amount of 300 give 700.
        JScrollBar sb;
        final int pos;
        switch (dir) {
        case LEFT:
            sb = getScrollPane().getHorizontalScrollBar();
            pos = 0;
            break;
        case RIGHT:
            sb = getScrollPane().getHorizontalScrollBar();
            pos = sb.getMaximum() - sb.getVisibleAmount();
            break;
        case TOP:
            sb = getScrollPane().getVerticalScrollBar();
            pos = 0;
            break;
        default:
            sb = getScrollPane().getVerticalScrollBar();
            pos = sb.getMaximum() - sb.getVisibleAmount();
            break;
        }
        
        SwingUtilities.invokeLater(() -> sb.setValue(pos));
    }
    
    /**
     * The time (in millis) to wait between each incremental scroll.
     */
    public void setScrollDt(int dt) {
        d_scrollDt = dt;
    }
    
    public int getScrollDt() {
        return d_scrollDt;
    }
    
    /**
     * Moves the resize listener from the old view to the new one so only the current view triggers
     * updates.
     */
    public void setViewportView(Component view) {
        if (getViewportView() != null) {
            getViewportView().removeComponentListener(d_compListener);
        }

        d_scrollPane.setViewportView(view);
        
        if (view != null) {
            view.addComponentListener(d_compListener);
        }
        updateBtnVis();
    }
    
    public Component getViewportView() {
        return d_scrollPane.getViewport().getView();
    }
    
    /**
     * Updates the scroll buttons according to the panning state.
     */
    protected void updateBtnVis() {
        // The arrows are active only when the view is wider than the scroll pane. West needs a
        // value above 0, and east needs a value below maximum minus visible amount. For example, a
        // 900 wide view in a 400 wide pane at value 0 leaves west blank and east drawn.
        boolean doS = false; // scroll buttons
        Component view = d_scrollPane.getViewport().getView();
        if (view != null) {
            doS = view.getPreferredSize().width > d_scrollPane.getSize().width;
        }
        
        JScrollBar sb = d_scrollPane.getHorizontalScrollBar();
        int val = sb.getValue();
        boolean wCan = doS && val > 0;
        boolean eCan = doS && val < sb.getMaximum()-sb.getVisibleAmount();
        
        d_west.setDrawEnabled(wCan);
        d_east.setDrawEnabled(eCan);
    }
    
    /**
     * Emulates a scroll bar arrow button.
     */
    private static class ArrowButton extends BasicArrowButton {
        
        /**
         * Only affects painting; the button's enabled state and mouse handling are unchanged.
         */
        private boolean d_drawEnabled = true;

        public ArrowButton(int direction) {
            super(direction);
        }
        
        public void setDrawEnabled(boolean draw) {
            d_drawEnabled = draw;
            repaint();
        }
        
        @Override
        public void paint(Graphics g) {
            // don't draw the button if it's not active
            if (!d_drawEnabled) {
                // Fills the whole button with its background so it appears empty.
                Dimension sz = getSize();
                int w = sz.width;
                int h = sz.height;
                g.setColor(getBackground());
                g.fillRect(0,0,w,h);
            } else {
                super.paint(g);
            }
        }
    }
}
