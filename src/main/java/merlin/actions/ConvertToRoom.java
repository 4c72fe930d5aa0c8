package merlin.actions;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import merlin.data.egress.geom.EgressDoor;
import merlin.data.egress.geom.EgressRoom;
import merlin.data.egress.geom.IEgressOccupiable;

/**
 * Makes a room from an occupiable object: a copy that can be changed without touching the source.
 */
public class ConvertToRoom
{
	public static class ConvertedRoom
	{
		/** The copy as a room. */
		public final EgressRoom room;
		/** The object it was made from. */
		public final IEgressOccupiable source;
		/** Doors made with the room (new objects, to be added to the model with it). */
		public final List<EgressDoor> doors;

		public ConvertedRoom(EgressRoom room, IEgressOccupiable source, List<EgressDoor> doors)
		{
			this.room = room;
			this.source = source;
			this.doors = doors;
		}
	}

	/** The room copy of occ (null if occ is no room); its doors stay in the model and join the new room. */
	public static ConvertedRoom convertToRoom(IEgressOccupiable occ, boolean keepProps, Collection<? extends IEgressOccupiable> all)
	{
		if (!(occ instanceof EgressRoom))
			return null;
		return new ConvertedRoom(((EgressRoom) occ).clone(), occ, Collections.emptyList());
	}
}
