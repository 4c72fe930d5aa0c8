package merlin.actions;

import merlin.data.Composite;
import merlin.data.ICompElement;
import merlin.data.MerlinData;

/**
 * Adds objects to a composite of the model, undoably (call inside Undo.begin/end).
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
}
