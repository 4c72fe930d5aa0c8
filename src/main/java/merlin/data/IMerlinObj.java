package merlin.data;

import java.io.Serializable;
import java.util.Set;

import thunderheadeng.util.IPropertySet;

/**
 * An object of the model: saved with the model and read through generic properties.
 */
public interface IMerlinObj extends Serializable, Cloneable
{
	/** Returned by getProperty for a property the object does not have. */
	public static final Object NOT_SUPPORTED = "IMerlinObj.NOT_SUPPORTED";

	public Set<Object> getPropTypes(int depth);

	public Object getProperty(Object prop);

	public <T> void setProperty(Object prop, T val);

	public default <T> void setIfNotDefault(IPropertySet.Prop<T> prop, T val)
	{
		setProperty(prop, val);
	}

	public boolean isVisible();

	public void setVisible(boolean visible);

	/** The model (MerlinData) holding this object, or null. */
	public Object getDomain();
}
