package merlin.actions.geomops;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import merlin.MerlinApp;
import merlin.actions.AMerlinOp;
import merlin.actions.AddObject;
import merlin.actions.SelectionObserver;
import merlin.actions.Undo;
import merlin.data.Composite;
import merlin.data.ICompElement;
import merlin.data.MerlinData;
import merlin.data.egress.geom.EgressRoom;
import merlin.data.egress.geom.IEgressComp;
import merlin.data.egress.geom.IEgressConnector;
import merlin.data.egress.geom.IEgressOccupiable;

import thunderheadeng.util.Events;
import thunderheadeng.util.IEventObserver;
import thunderheadeng.util.LinkedIdentityHashSet;

/**
 * A boolean operation on the selected occupiable objects that makes new geometry: performOp computes the
 * results and the objects they replace (orphans); the replacement is made in the model as one undo group.
 * Enabled while the selection holds two or more rooms.
 */
public abstract class ANewGeomBoolOp extends AMerlinOp implements IEventObserver
{
	protected ANewGeomBoolOp()
	{
		SelectionObserver.add(this, IEgressOccupiable.class);
		update(null);
	}

	/** The undo group's name. */
	protected abstract String getOpName();

	/** Fills results and orphans; false if there is nothing to change. */
	protected abstract boolean performOp(Set<? extends IEgressOccupiable> occupiables, Collection<IEgressComp> results,
		Collection<IEgressOccupiable> orphans);

	@Override
	public void update(Events events)
	{
		setEnabled(MerlinApp.getApp().getData().selection.get(EgressRoom.class).size() >= 2);
	}

	@Override
	public void run(MerlinApp app, MerlinData data)
	{
		perform(data);
	}

	/** Performs the op on the selection of data; false when nothing changed. */
	public boolean perform(MerlinData data)
	{
		data.beginWrite();
		try
		{
			Set<IEgressOccupiable> occupiables = new LinkedIdentityHashSet<>(data.selection.get(IEgressOccupiable.class));
			List<IEgressComp> results = new ArrayList<>();
			Set<IEgressOccupiable> orphans = new LinkedIdentityHashSet<>();
			if (!performOp(occupiables, results, orphans) || orphans.isEmpty())
				return false;
			Undo.begin(getOpName());
			try
			{
				replace(data, orphans, results);
				data.selection.set(results);
			}
			finally
			{
				Undo.end(data);
			}
			return true;
		}
		finally
		{
			data.endWrite();
		}
	}

	/**
	 * Puts results where the first of orphans is and removes orphans from the model, undoably; then the doors
	 * find the rooms they now join, and those left inside one room are removed.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	static void replace(MerlinData data, Collection<? extends ICompElement> orphans, Collection<? extends ICompElement> results)
	{
		ICompElement first = orphans.iterator().next();
		Composite parent = (Composite) data.hierarchy.getParent(first);
		int index = parent.indexOf(first);
		AddObject.delete(data, orphans);
		for (ICompElement r : results)
			AddObject.add(data, parent, Math.min(index++, parent.getMembers().size()), r);
		List<IEgressConnector> inside = new ArrayList<>(); // doors now within one room
		for (IEgressConnector door : data.floors.getDeepMembers(IEgressConnector.class))
		{
			Undo.insertUndoEntry_restore(data, door);
			door.updateTopo();
			if (door.getConnectedComps()[0] != null && door.getConnectedComps()[0] == door.getConnectedComps()[1])
				inside.add(door);
		}
		AddObject.delete(data, inside);
	}
}
