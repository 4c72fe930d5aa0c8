package merlin.actions;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import merlin.MerlinApp;
import merlin.data.MerlinData;

/**
 * An operation of the program on a model. UIHooks show it in menus and tool bars and follow its enabled state.
 */
public abstract class AMerlinOp
{
	private boolean d_enabled = true;
	private final PropertyChangeSupport d_listeners = new PropertyChangeSupport(this);

	public abstract void run(MerlinApp app, MerlinData data);

	public boolean isEnabled()
	{
		return d_enabled;
	}

	public void setEnabled(boolean enabled)
	{
		boolean old = d_enabled;
		d_enabled = enabled;
		d_listeners.firePropertyChange("enabled", old, enabled);
	}

	public void addPropertyChangeListener(PropertyChangeListener l)
	{
		d_listeners.addPropertyChangeListener(l);
	}
}
