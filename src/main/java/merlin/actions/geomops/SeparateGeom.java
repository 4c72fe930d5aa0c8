package merlin.actions.geomops;

import java.util.Collection;
import java.util.List;

import merlin.data.MerlinData;
import merlin.data.egress.geom.EgressRoom;

/**
 * Splits each room whose outline is in several separate pieces into one room per piece (call inside
 * Undo.begin/end). The first piece keeps the room's name; the others are named by the room name generator.
 */
public class SeparateGeom
{
	public static void separate(MerlinData data, Collection<EgressRoom> rooms)
	{
		for (EgressRoom room : rooms)
		{
			List<EgressRoom> pieces = room.separate();
			if (pieces.size() <= 1)
				continue;
			for (EgressRoom piece : pieces.subList(1, pieces.size()))
			{
				piece.setName(data.roomNameGen.getCurrentName());
				data.roomNameGen.nextName();
			}
			ANewGeomBoolOp.replace(data, List.of(room), pieces);
		}
	}
}
