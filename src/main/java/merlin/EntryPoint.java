package merlin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import merlin.data.Composite;
import merlin.data.IMerlinObj;
import merlin.data.MerlinData;
import merlin.data.egress.SimError;

/**
 * What the program does with one kind of model object in general places: deleting it, and what the model
 * tree shows of it (tvEntryPoint: whether it takes part in a run, the problems found with it).
 * EntryPointFactory gives the one for an object or class.
 */
public class EntryPoint<T>
{
	public final TreeViewEntryPoint tvEntryPoint = new TreeViewEntryPoint();

	/** Removes obj from the composite holding it. */
	public void delete(MerlinData md, T obj)
	{
		Object parent = md.hierarchy.getParent(obj);
		if (parent instanceof Composite)
			((Composite<?>) parent).remove(obj);
	}

	/** Adds the problems found with obj itself to errors. */
	protected void addErrors(MerlinData md, T obj, List<SimError> errors)
	{
	}

	public class TreeViewEntryPoint
	{
		/** Whether obj takes part in a simulation: it belongs to the model md. */
		public boolean isEnabled(MerlinData md, Object obj)
		{
			return obj instanceof IMerlinObj && ((IMerlinObj) obj).getDomain() == md;
		}

		/** The problems found with obj, most severe first. */
		@SuppressWarnings("unchecked")
		public Collection<SimError> getErrors(MerlinData md, Object obj)
		{
			List<SimError> errors = new ArrayList<>();
			addErrors(md, (T) obj, errors);
			errors.sort((a, b) -> b.level.severity - a.level.severity);
			return errors;
		}
	}
}
