package merlin.actions;

import java.util.ArrayList;
import java.util.List;

import merlin.Intl;
import merlin.MerlinApp;
import merlin.data.Composite;
import merlin.data.MerlinData;
import merlin.data.SimParams;
import merlin.data.egress.Floor;
import merlin.data.egress.FloorComposite;
import merlin.data.egress.agents.OccProfile;
import merlin.data.egress.scripting.Behavior;
import merlin.geom.Geometry;

/**
 * File &gt; New: the empty model the program starts with.
 */
public class New extends AMerlinOp
{
	public static final UIHook UI_HOOK = new UIHook(new New(), Intl.intl("&New,N,New model,Start a new, empty model"));

	@Override
	public void run(MerlinApp app, MerlinData data)
	{
		if (!app.promptSaveIfModified())
			return;
		data.beginWrite();
		try
		{
			newModel(app, data);
			data.modified = false;
			data.changed(data, MerlinData.MODIFIED_CHANGED);
		}
		finally
		{
			data.endWrite();
		}
		Undo.clear();
	}

	/**
	 * Empties md in place (undoably, inside an open Undo group) and gives it the start of every model: its one
	 * floor at z = 0 (the active floor, emptied, or a new active floor if that one is not at 0), a default
	 * occupant profile, a default behaviour that goes to any exit, fresh name generators and simulation
	 * parameters; no file.
	 */
	public static void newModel(MerlinApp app, MerlinData md)
	{
		Floor active = md.floors.getActive();
		if (active.getWorkingZ().getValue(Geometry.LENGTH_UNIT) != 0)
		{
			active = FloorComposite.newGroundFloor();
			AddObject.add(md, md.floors, 0, active);
			Undo.insertUndoEntry_restore(md, md.floors);
			md.floors.setActive(active);
		}
		for (Composite<?> root : md.getRoots())
			AddObject.delete(md, new ArrayList<>((root == md.floors ? active : root).getMembers()));
		List<Floor> others = new ArrayList<>(md.floors.getMembers());
		others.remove(active);
		AddObject.delete(md, others);

		OccProfile prof = new OccProfile();
		prof.setName(Intl.intl("Default"));
		AddObject.add(md, md.profiles, 0, prof);
		AddObject.add(md, md.behaviors, 0, new Behavior(Intl.intl("Goto Any Exit")));

		md.resetNameGens();
		md.simParams = new SimParams();
		md.filename = null;
	}
}
