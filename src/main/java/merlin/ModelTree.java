/*
 * Shows the model as a Swing tree whose root is the model, with the model's roots as its children
 * and each composite's members below them. Selection goes both ways: the tree's selection listener
 * writes the model's selection, and model events are answered on the Swing thread by rebuilding
 * the tree and reselecting the model's selection. The d_syncing flag is raised while the tree
 * changes its own selection, so those changes are not written back. Each row is drawn with its
 * object's problems from EntryPointFactory.
 */
package merlin;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import merlin.data.Composite;
import merlin.data.INamed;
import merlin.data.MerlinData;
import merlin.data.egress.SimError;

import thunderheadeng.util.Events;
import thunderheadeng.util.IEventObserver;

/**
 * The model tree: the model's roots and their members. Selecting in the tree selects in the model and the
 * other way round; objects with problems are shown in red with the problem as tool tip.
 */
public class ModelTree extends JTree implements IEventObserver
{
	private static final long serialVersionUID = 1L;

	private MerlinData d_data;
	private boolean d_syncing = false;

	public ModelTree(MerlinData data)
	{
		setRootVisible(false);
		setShowsRootHandles(true);
		// A JTree shows the tool tips its renderer sets only once it is registered with the
		// ToolTipManager.
		ToolTipManager.sharedInstance().registerComponent(this);
		setCellRenderer(new Renderer());
		addTreeSelectionListener(e -> {
			if (d_syncing)
				return;
			List<Object> objs = new ArrayList<>();
			TreePath[] paths = getSelectionPaths();
			// getSelectionPaths is null when nothing is selected, and the model selection is then
			// set empty.
			if (paths != null)
				for (TreePath p : paths)
					objs.add(p.getLastPathComponent());
			d_data.selection.set(objs);
		});
		setData(data);
	}

	/** Shows the model md. */
	public void setData(MerlinData md)
	{
		if (d_data != null)
			d_data.getEvents().removeObserver(this);
		d_data = md;
		md.getEvents().addObserver(this);
		setModel(new Model(md));
	}

	@Override
	public void update(Events events)
	{
		// When the only change is to the selection object, the structure is unchanged and the
		// rebuild is skipped.
		boolean selectionOnly = events.getAdded().isEmpty() && events.getRemoved().isEmpty()
			&& events.getChanged().size() == 1 && events.getChanged().containsKey(d_data.selection);
		SwingUtilities.invokeLater(() -> {
			if (!selectionOnly)
				reload();
			showCurrentSelection();
		});
	}

	/** Rebuilds the tree from the model, keeping the expanded nodes expanded. */
	private void reload()
	{
		// setModel clears the tree selection and fires the selection listener; without the flag,
		// each rebuild would empty the model's selection.
		d_syncing = true;
		try
		{
			List<TreePath> expanded = new ArrayList<>();
			// Expanded paths are kept as object paths, so those whose objects are still in the
			// model open again in the new tree; getExpandedDescendants returns null when the root
			// is not expanded.
			Enumeration<TreePath> e = getExpandedDescendants(new TreePath(d_data));
			if (e != null)
				expanded.addAll(java.util.Collections.list(e));
			setModel(new Model(d_data));
			for (TreePath p : expanded)
				expandPath(p);
		}
		finally
		{
			d_syncing = false;
		}
	}

	/** Selects (and scrolls to) the model's selected objects. */
	public void showCurrentSelection()
	{
		List<TreePath> paths = new ArrayList<>();
		for (Object obj : d_data.selection.get())
		{
			Object[] path = d_data.hierarchy.getPath(obj, d_data, true);
			// An empty path means the object is not found under the model, so it is left out of
			// the tree selection.
			if (path.length > 0)
				paths.add(new TreePath(path));
		}
		d_syncing = true;
		try
		{
			setSelectionPaths(paths.toArray(new TreePath[0]));
			if (!paths.isEmpty())
				scrollPathToVisible(paths.get(0));
		}
		finally
		{
			d_syncing = false;
		}
	}

	private static class Model implements TreeModel
	{
		private final MerlinData d_md;

		Model(MerlinData md)
		{
			d_md = md;
		}

		private List<?> children(Object node)
		{
			if (node == d_md)
				return d_md.getRoots();
			return node instanceof Composite ? ((Composite<?>) node).getMembers() : List.of();
		}

		@Override
		public Object getRoot()
		{
			return d_md;
		}

		@Override
		public Object getChild(Object parent, int index)
		{
			return children(parent).get(index);
		}

		@Override
		public int getChildCount(Object parent)
		{
			return children(parent).size();
		}

		@Override
		public boolean isLeaf(Object node)
		{
			return node != d_md && !(node instanceof Composite);
		}

		@Override
		public int getIndexOfChild(Object parent, Object child)
		{
			// List.indexOf gives -1 for a child that is not there, which is the value TreeModel
			// expects.
			return children(parent).indexOf(child);
		}

		@Override
		public void valueForPathChanged(TreePath path, Object newValue)
		{
		}

		/**
		 * Listeners are not kept: changes reach the tree through reload putting in a new Model,
		 * not through tree model events.
		 */
		@Override
		public void addTreeModelListener(TreeModelListener l)
		{
		}

		@Override
		public void removeTreeModelListener(TreeModelListener l)
		{
		}
	}

	private class Renderer extends DefaultTreeCellRenderer
	{
		private static final long serialVersionUID = 1L;

		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
			boolean leaf, int row, boolean hasFocus)
		{
			String name = value instanceof INamed ? ((INamed) value).getName() : String.valueOf(value);
			super.getTreeCellRendererComponent(tree, name, sel, expanded, leaf, row, hasFocus);
			// Composites and the model itself get no problems here, so only other objects turn
			// red; the first error, the most severe since getErrors sorts them, becomes the tool
			// tip.
			Collection<SimError> errors = (value instanceof Composite || value == d_data) ? List.of()
				: EntryPointFactory.get(value).tvEntryPoint.getErrors(d_data, value);
			setToolTipText(errors.isEmpty() ? null : errors.iterator().next().toString());
			// Selected rows keep the renderer's selection colour.
			if (!errors.isEmpty() && !sel)
				setForeground(Color.RED);
			return this;
		}
	}
}
