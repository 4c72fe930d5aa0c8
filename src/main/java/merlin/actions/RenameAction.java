/*
 * Gives every object in objs the same name, as one undo group; an empty collection records
 * nothing, since Undo.end drops a group with no entries.
 */
package merlin.actions;

import java.util.Collection;

import merlin.Intl;
import merlin.data.INamed;
import merlin.data.IRestorable;
import merlin.data.MerlinData;

/**
 * Renames model objects, undoably.
 */
public class RenameAction
{
	public static void rename(MerlinData data, Collection<? extends INamed> objs, String name)
	{
		Undo.begin(Intl.intl("Rename"));
		try
		{
			for (INamed obj : objs)
			{
				// The restore entry must come before setName so it holds the old name; objects
				// that are not IRestorable are renamed without any undo entry.
				if (obj instanceof IRestorable)
					Undo.insertUndoEntry_restore(data, (IRestorable) obj);
				obj.setName(name);
			}
		}
		finally
		{
			Undo.end(data);
		}
	}
}
