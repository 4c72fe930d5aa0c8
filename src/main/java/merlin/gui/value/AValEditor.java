/*
 * Base Swing panel for value editors that holds the current value of type T and keeps it in step
 * with a subclass's widgets. setValue pushes a value into the widgets through loadValue and
 * announces it as a "value" property change. When a registered child field or editor reports a
 * change, propertyChange runs updateValue, which reads the widgets back through saveValue and
 * stores the result through setValue.
 */
package merlin.gui.value;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Objects;

import javax.swing.JComponent;

import thunderheadeng.gui.guiPanel;

public abstract class AValEditor<T> extends guiPanel implements IValEditor<T>, PropertyChangeListener {
    private final Class<T> d_type;
    private T d_value;

    public AValEditor(Class<T> type) {
        d_type = type;
    }

    @Override
    public JComponent getComponent() {
        return this;
    }

    @Override
    public Class<T> getType() {
        return d_type;
    }

    /**
     * Listens to the child's "value" changes so widget edits reach updateValue; it returns its
     * argument so the call can wrap a field assignment.
     */
    protected <T2> T2 registerEd(T2 t) {
        if (t instanceof Component) {
            ((Component) t).addPropertyChangeListener("value", this);
        } else if (t instanceof IValEditor) {
            ((IValEditor<?>) t).addValueListener(this);
        }
        return t;
    }
    protected <T2> T2 unregisterEd(T2 t) {
        if (t instanceof Component) {
            ((Component) t).removePropertyChangeListener("value", this);
        } else if (t instanceof IValEditor) {
            ((IValEditor<?>) t).removeValueListener(this);
        }
        return t;
    }

    @Override
    public void setValue(T value) {
        // Equal values, two nulls included, return early, so there is no reload, no event and no
        // modified flag.
        if (Objects.equals(value, d_value)) { return; }
        T oldValue = d_value;
        d_value = value;
        loadValue(d_value);
        fireValueChange(oldValue, d_value);
        setModified(true);
    }

    @Override
    public T getValue() {
        return d_value;
    }

    protected abstract void loadValue(T val);
    protected abstract T saveValue();

    protected void updateValue() {
        if (validateData(false, false)) {
            setValue(saveValue());
        }
    }

    protected void fireValueChange(T oldValue, T newValue) {
        firePropertyChange("value", oldValue, newValue);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        updateValue();
    }
}
