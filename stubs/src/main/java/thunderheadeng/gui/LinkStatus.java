// Stand-in for the maker's GUI library (thunderheadeng.gui.LinkStatus): components enabled only while a button is
// selected.
package thunderheadeng.gui;

import java.awt.Component;

import javax.swing.AbstractButton;

public class LinkStatus {
    public static void link(AbstractButton btn, Component[] comps) {
        Runnable update = () -> {
            for (Component c : comps)
                c.setEnabled(btn.isSelected() && btn.isEnabled());
        };
        btn.addItemListener(e -> update.run());
        btn.addPropertyChangeListener("enabled", e -> update.run());
        update.run();
    }
}
