package merlin.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A node of the model tree: an ordered list of members, any of which may be a Composite itself.
 * Members added to a composite in a model join that model; the model's events tell of it.
 */
public class Composite<T extends ICompElement> extends NamedMerlinObj implements ICompElement
{
	static final long serialVersionUID = 1L;

	private ArrayList<T> d_members = new ArrayList<>();

	public Composite(String name)
	{
		super(name);
	}

	public List<T> getMembers()
	{
		return Collections.unmodifiableList(d_members);
	}

	public List<T> getChildren()
	{
		return getMembers();
	}

	/** The direct members of the given type. */
	public <U> List<U> getMembers(Class<U> cls)
	{
		final List<U> found = new ArrayList<>();
		for(T m : d_members)
			if(cls.isInstance(m))
				found.add(cls.cast(m));
		return found;
	}

	/** Every member at any depth, each before its own members. */
	public List<ICompElement> getDeepMembers()
	{
		return getDeepMembers(ICompElement.class);
	}

	/** The members of the given type at any depth. */
	public <U> List<U> getDeepMembers(Class<U> cls)
	{
		final List<U> found = new ArrayList<>();
		collect(cls, found);
		return found;
	}

	/** This composite (if of the type) and its members of the type at any depth. */
	public <U> List<U> flatten(Class<U> cls)
	{
		final List<U> found = new ArrayList<>();
		if(cls.isInstance(this))
			found.add(cls.cast(this));
		collect(cls, found);
		return found;
	}

	private <U> void collect(Class<U> cls, List<U> found)
	{
		for(T m : d_members)
		{
			if(cls.isInstance(m))
				found.add(cls.cast(m));
			if(m instanceof Composite)
				((Composite<?>)m).collect(cls, found);
		}
	}

	public boolean isEmpty()
	{
		return d_members.isEmpty();
	}

	public boolean contains(Object obj)
	{
		return indexOf(obj) >= 0;
	}

	/** Position of the member (by identity), or -1. */
	public int indexOf(Object obj)
	{
		for(int i = 0; i < d_members.size(); i++)
			if(d_members.get(i) == obj)
				return i;
		return -1;
	}

	public void add(T obj)
	{
		add(d_members.size(), obj);
	}

	public void add(int index, T obj)
	{
		d_members.add(index, obj);
		final MerlinData md = (MerlinData)getDomain();
		if(md != null)
		{
			join(md, obj);
			md.added(obj);
		}
	}

	public void addAll(Collection<? extends T> objs)
	{
		for(T obj : new ArrayList<>(objs))
			add(obj);
	}

	/** Removes the member (by identity); false if it was not a member. */
	public boolean remove(Object obj)
	{
		final int i = indexOf(obj);
		if(i < 0)
			return false;
		d_members.remove(i);
		final MerlinData md = (MerlinData)getDomain();
		if(md != null)
		{
			leave(md, obj);
			md.removed(obj);
		}
		return true;
	}

	private void join(MerlinData md, Object obj)
	{
		if(obj instanceof AMerlinObj)
			((AMerlinObj)obj).addToDomain(md, this);
	}

	private void leave(MerlinData md, Object obj)
	{
		if(obj instanceof AMerlinObj)
			((AMerlinObj)obj).removeFromDomain(md, this);
	}

	@Override
	protected void addToDomain(MerlinData domain, IMerlinObj parent)
	{
		super.addToDomain(domain, parent);
		for(T m : d_members)
			join(domain, m);
	}

	@Override
	protected void removeFromDomain(MerlinData domain, IMerlinObj parent)
	{
		for(T m : d_members)
			leave(domain, m);
		super.removeFromDomain(domain, parent);
	}

	/** A copy holding the same members, outside any model. */
	@Override
	public Composite<T> clone()
	{
		final Composite<T> dup = (Composite<T>)super.clone();
		dup.d_members = new ArrayList<>(d_members);
		return dup;
	}
}
