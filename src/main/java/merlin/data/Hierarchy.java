package merlin.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Parent and path lookups in the model tree, computed from the model's roots.
 */
public class Hierarchy
{
	private final MerlinData d_md;

	public Hierarchy(MerlinData md)
	{
		d_md = md;
	}

	/** The composite holding obj; the model for a root; null if obj is not in the model. */
	public Object getParent(Object obj)
	{
		for(Composite<?> root : d_md.getRoots())
		{
			if(root == obj)
				return d_md;
			final Composite<?> parent = findParent(root, obj);
			if(parent != null)
				return parent;
		}
		return null;
	}

	private static Composite<?> findParent(Composite<?> comp, Object obj)
	{
		if(comp.contains(obj))
			return comp;
		for(Composite<?> sub : comp.getMembers(Composite.class))
		{
			final Composite<?> parent = findParent(sub, obj);
			if(parent != null)
				return parent;
		}
		return null;
	}

	/** Whether obj lies below ancestor (the model is above everything in it). */
	public boolean isDescendent(Object ancestor, Object obj)
	{
		for(Object p = getParent(obj); p != null; p = p == d_md ? null : getParent(p))
			if(p == ancestor)
				return true;
		return false;
	}

	/**
	 * The objects from root down to obj (obj last); root itself only if includeRoot.
	 * Empty if obj is not below root.
	 */
	public Object[] getPath(Object obj, Object root, boolean includeRoot)
	{
		final List<Object> path = new ArrayList<>();
		Object o = obj;
		while(o != null && o != root)
		{
			path.add(o);
			o = o == d_md ? null : getParent(o);
		}
		if(o == null)
			return new Object[0];
		if(includeRoot)
			path.add(root);
		Collections.reverse(path);
		return path.toArray();
	}
}
