package merlin.actions;

import java.util.Collection;

import merlin.data.Composite;
import merlin.data.ICompElement;
import merlin.data.MerlinData;

/**
 * Adds objects to the model and removes them, undoably (call inside Undo.begin/end).
 */
public class AddObject
{
	@SafeVarargs
	public static <T extends ICompElement> void add(MerlinData md, Composite<T> parent, int index, T... objs)
	{
		for (T obj : objs)
		{
			parent.add(index++, obj);
			Undo.insertUndoEntry_delete(md, parent, obj);
		}
	}

	/** Removes objs from the composites holding them, undoably. */
	public static void delete(MerlinData md, Collection<? extends ICompElement> objs)
	{
		Undo.insertUndoEntry_add(md, objs);
		for (ICompElement o : objs)
			((Composite<?>) md.hierarchy.getParent(o)).remove(o);
	}
}
