/*
 * Contract for value editors: a typed value, a Swing component to place, and a way to add it to a
 * grid layout. The default listener methods hook "value" property changes on that component, the
 * same property AValEditor fires.
 */
package merlin.gui.value;

import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

import thunderheadeng.gui.GridBagHelper;

public interface IValEditor<T> {
    Class<T> getType();

    T getValue();

    void setValue(T val);

    JComponent getComponent();

    void add(GridBagHelper helper);

    default void addValueListener(PropertyChangeListener l) {
        getComponent().addPropertyChangeListener("value", l);
    }
    default void removeValueListener(PropertyChangeListener l) {
        getComponent().removePropertyChangeListener("value", l);
    }
    default PropertyChangeListener[] getValueListeners() {
        return getComponent().getPropertyChangeListeners("value");
    }
}
