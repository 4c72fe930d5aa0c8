package merlin.actions;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.List;

import merlin.data.Composite;
import merlin.data.ICompElement;
import merlin.data.IRestorable;
import merlin.data.MerlinData;

/**
 * The undo history of the model. Edits are recorded in groups: begin(name) ... end(data); groups may nest
 * (the outermost one is the group). Edit &gt; Undo reverts the last group, its entries in reverse order.
 */
public class Undo
{
	private static class Group
	{
		final String name;
		final List<Runnable> entries = new ArrayList<>();

		Group(String name)
		{
			this.name = name;
		}
	}

	private static final Deque<Group> s_history = new ArrayDeque<>();
	private static Group s_open = null;
	private static int s_depth = 0;

	public static void begin(String name)
	{
		if (s_depth++ == 0)
			s_open = new Group(name);
	}

	public static void end(MerlinData data)
	{
		if (s_depth == 0 || --s_depth > 0)
			return;
		Group group = s_open;
		s_open = null;
		if (group.entries.isEmpty())
			return;
		s_history.push(group);
	}

	/** Closes an open group after an op failed; the entries recorded so far stay undoable. */
	static void abort()
	{
		if (s_depth > 0)
		{
			s_depth = 1;
			end(null);
		}
	}

	/** Forgets the history (a new model was made or opened). */
	public static void clear()
	{
		s_history.clear();
		s_open = null;
		s_depth = 0;
	}

	/** The name of the group Edit &gt; Undo would revert, or null. */
	public static String getUndoName()
	{
		return s_history.isEmpty() ? null : s_history.peek().name;
	}

	/** Reverts the last group. */
	public static void undo(MerlinData data)
	{
		if (s_history.isEmpty())
			return;
		Group group = s_history.pop();
		data.beginWrite();
		try
		{
			for (int i = group.entries.size() - 1; i >= 0; i--)
				group.entries.get(i).run();
		}
		finally
		{
			data.endWrite();
		}
	}

	private static void record(Runnable entry)
	{
		if (s_open != null)
			s_open.entries.add(entry);
	}

	/** Undoing deletes obj from parent (record it when obj is added to parent). */
	@SuppressWarnings({ "rawtypes" })
	public static void insertUndoEntry_delete(MerlinData md, Composite parent, Object obj)
	{
		record(() -> parent.remove(obj));
	}

	/** Undoing deletes objs from parent (record them when they are added to parent). */
	@SuppressWarnings({ "rawtypes" })
	public static void insertUndoEntry_delete(MerlinData md, Composite parent, Collection<?> objs)
	{
		List<?> copy = new ArrayList<>(objs);
		record(() -> {
			for (Object o : copy)
				parent.remove(o);
		});
	}

	/** Undoing puts objs back where they are now (record them before they are deleted). */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static void insertUndoEntry_add(MerlinData md, Collection<?> objs)
	{
		List<Object[]> places = new ArrayList<>(); // parent, index, obj
		for (Object o : objs)
			if (md.hierarchy.getParent(o) instanceof Composite)
			{
				Composite parent = (Composite) md.hierarchy.getParent(o);
				places.add(new Object[] { parent, parent.indexOf(o), o });
			}
		places.sort((a, b) -> (Integer) a[1] - (Integer) b[1]);
		record(() -> {
			for (Object[] p : places)
			{
				Composite parent = (Composite) p[0];
				parent.add(Math.min((Integer) p[1], parent.getMembers().size()), (ICompElement) p[2]);
			}
		});
	}

	/** Undoing puts back obj's present state (record it before obj is changed). */
	public static void insertUndoEntry_restore(MerlinData md, IRestorable obj)
	{
		insertUndoEntry_restore(md, obj, obj.getRestoreObj(), false);
	}

	/**
	 * Undoing puts back the state restoreObj (from obj.getRestoreObj() before obj was changed). Entries are
	 * undone in reverse order, so the earliest state recorded for obj in a group is the one left, whatever merge says.
	 */
	public static void insertUndoEntry_restore(MerlinData md, IRestorable obj, Object restoreObj, boolean merge)
	{
		record(() -> {
			obj.restoreFrom(restoreObj);
			md.changed(obj, MerlinData.PROPERTIES);
		});
	}
}
