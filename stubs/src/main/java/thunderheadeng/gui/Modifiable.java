// Stand-in for the maker's GUI library (thunderheadeng.gui): the "modified" flag shared by its fields and panels.
package thunderheadeng.gui;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JComponent;

interface Modifiable {
    /** The flag, kept as a client property of the component. */
    default boolean isModified() {
        return Boolean.TRUE.equals(((JComponent) this).getClientProperty(Modifiable.class));
    }

    default void setModified(boolean m) { ((JComponent) this).putClientProperty(Modifiable.class, m); }

    /** Sets the flag on every Modifiable component inside c. */
    static void setAll(Container c, boolean m) {
        for (Component child : c.getComponents()) {
            if (child instanceof Modifiable)
                ((Modifiable) child).setModified(m);
            else if (child instanceof Container)
                setAll((Container) child, m);
        }
    }

    /** Whether any Modifiable component inside c is modified. */
    static boolean anyModified(Container c) {
        for (Component child : c.getComponents()) {
            if (child instanceof Modifiable ? ((Modifiable) child).isModified()
                    : child instanceof Container && anyModified((Container) child))
                return true;
        }
        return false;
    }

    /** Validates every visible ValueField and guiPanel inside c; false at the first invalid one. */
    static boolean validateAll(Container c, boolean prompt, boolean canThrow) {
        for (Component child : c.getComponents()) {
            if (!child.isVisible())
                continue;
            if (child instanceof ValueField) {
                if (!((ValueField<?>) child).validateData(prompt))
                    return false;
            } else if (child instanceof guiPanel) {
                if (!((guiPanel) child).validateData(prompt, canThrow))
                    return false;
            } else if (child instanceof Container && !validateAll((Container) child, prompt, canThrow))
                return false;
        }
        return true;
    }
}
