/*
 * Adds a NAME property to AMerlinObj's VISIBILITY. getProperty and setProperty handle NAME here
 * and pass every other key up, and setName fires a NAME change.
 */
package merlin.data;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A model object with a name (property NAME).
 */
public abstract class NamedMerlinObj extends AMerlinObj implements INamed
{
	static final long serialVersionUID = 1L;

	/** String */
	public static final Object NAME = "NamedMerlinObj.NAME";

	/**
	 * The LinkedHashSet keeps NAME listed before VISIBILITY.
	 */
	private static final Set<Object> s_propTypes = new LinkedHashSet<>(Arrays.asList(NAME, MerlinData.VISIBILITY));

	private String d_name;

	protected NamedMerlinObj(String name)
	{
		d_name = name;
	}

	@Override
	public String getName()
	{
		return d_name;
	}

	@Override
	public void setName(String name)
	{
		d_name = name;
		changedEvt(NAME);
	}

	@Override
	public Set<Object> getPropTypes(int depth)
	{
		return s_propTypes;
	}

	@Override
	public Object getProperty(Object prop)
	{
		return prop == NAME ? d_name : super.getProperty(prop);
	}

	@Override
	public <T> void setProperty(Object prop, T val)
	{
		if(prop == NAME)
			setName((String)val);
		else
			super.setProperty(prop, val);
	}

	@Override
	public String toString()
	{
		// Returns null for an object that has no name yet, such as a JsonObj before it joins a
		// model.
		return d_name;
	}
}
