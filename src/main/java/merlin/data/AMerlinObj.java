package merlin.data;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Base of the model objects: knows the model (domain) it is in and tells it of changes.
 * Changes made while updates are paused are told once, on the last resume.
 */
public abstract class AMerlinObj implements IMerlinObj
{
	static final long serialVersionUID = 1L;

	private static final Set<Object> s_propTypes = Collections.singleton(MerlinData.VISIBILITY);

	private boolean d_hidden;

	private transient MerlinData d_domain;
	private transient int d_pauseCount;
	private transient Set<Object> d_pending;

	@Override
	public Object getDomain()
	{
		return d_domain;
	}

	/** Moves this object (out of its model and) into the given model; null takes it out. */
	public void setDomain(Object domain)
	{
		if(d_domain != null)
			removeFromDomain(d_domain, null);
		if(domain != null)
			addToDomain((MerlinData)domain, null);
	}

	protected void addToDomain(MerlinData domain, IMerlinObj parent)
	{
		d_domain = domain;
	}

	protected void removeFromDomain(MerlinData domain, IMerlinObj parent)
	{
		d_domain = null;
	}

	public void pauseUpdates()
	{
		d_pauseCount++;
	}

	public void resumeUpdates()
	{
		if(--d_pauseCount == 0 && d_pending != null)
		{
			final Set<Object> pending = d_pending;
			d_pending = null;
			for(Object what : pending)
				changedEvt(what);
		}
	}

	protected void changedEvt()
	{
		changedEvt(MerlinData.PROPERTIES);
	}

	protected void changedEvt(Object what)
	{
		if(d_pauseCount > 0)
		{
			if(d_pending == null)
				d_pending = new LinkedHashSet<>();
			d_pending.add(what);
		}
		else if(d_domain != null)
		{
			d_domain.changed(this, what);
		}
	}

	@Override
	public boolean isVisible()
	{
		return !d_hidden;
	}

	@Override
	public void setVisible(boolean visible)
	{
		if(d_hidden == visible)
		{
			d_hidden = !visible;
			changedEvt(MerlinData.VISIBILITY);
		}
	}

	@Override
	public Set<Object> getPropTypes(int depth)
	{
		return s_propTypes;
	}

	@Override
	public Object getProperty(Object prop)
	{
		return prop == MerlinData.VISIBILITY ? Boolean.valueOf(isVisible()) : NOT_SUPPORTED;
	}

	@Override
	public <T> void setProperty(Object prop, T val)
	{
		if(prop == MerlinData.VISIBILITY)
			setVisible((Boolean)val);
	}

	/** A copy outside any model. */
	@Override
	public AMerlinObj clone()
	{
		try
		{
			final AMerlinObj dup = (AMerlinObj)super.clone();
			dup.d_domain = null;
			dup.d_pauseCount = 0;
			dup.d_pending = null;
			return dup;
		}
		catch(CloneNotSupportedException e)
		{
			throw new AssertionError(e);
		}
	}
}
