package merlin.actions.geomops;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

import merlin.Intl;
import merlin.actions.ConvertToRoom;
import merlin.actions.ConvertToRoom.ConvertedRoom;
import merlin.actions.UIHook;
import merlin.data.egress.geom.EgressRoom;
import merlin.data.egress.geom.IEgressComp;
import merlin.data.egress.geom.IEgressOccupiable;
import merlin.geom.Geometry;

import thunderheadeng.util.LinkedIdentityHashSet;

public class MergeGeom extends ANewGeomBoolOp
{
	public static final UIHook UI_HOOK = new UIHook(new MergeGeom(),
		Intl.intl("&Merge,M,Merge Selected Rooms,Merge the selected, touching rooms into one."));
	
	@Override
	protected String getOpName()
	{
		return Intl.intl("Merge");
	}

	@Override
	protected boolean performOp(
		final Set<? extends IEgressOccupiable> occupiables,
		final Collection<IEgressComp> results,
		final Collection<IEgressOccupiable> orphans)
	{
		final Set<ConvertedRoom> rooms = new LinkedIdentityHashSet<ConvertedRoom>();
		
		// convert all occupiable geometry to rooms
		for(final IEgressOccupiable occ :occupiables)
		{
			final ConvertedRoom room =
				ConvertToRoom.convertToRoom(occ, true, occupiables);
			
			if (null != room)
			{
				rooms.add(room);
			}
		}
		
		if (1 >= rooms.size())
		{
			return false;
		}
		
		// set this to "true" if we actually did a merge
		boolean anyMerged = false;
		
		for(;;)
		{
			if (rooms.isEmpty())
			{
				break;
			}
			// start a new room from the first remaining room
			final ConvertedRoom compRoom = rooms.iterator().next();
			// remove it from the list
			rooms.remove(compRoom);
			// add it to the set of rooms merged with this room
			final Set<ConvertedRoom> mergedRooms = new LinkedIdentityHashSet<ConvertedRoom>();
			mergedRooms.add(compRoom);
			
			boolean changed = false;
			boolean removedAny = false;
			
			do
			{
				changed = false;
				
				for(final Iterator<ConvertedRoom> iter = rooms.iterator() ;iter.hasNext();)
				{
					final ConvertedRoom other = iter.next();
					
					if (compRoom.room.getModificationsAllowed()
						&& compRoom.room.add(other.room, false))
					{
						changed = true;
						removedAny = true;
						
						// we merged with the comp room. remove it from the list
						iter.remove();
						// add it to the merged rooms collection
						mergedRooms.add(other);
						
						anyMerged = true;
					}
				}
			} while (changed);
			
			if (removedAny)
			{
				// make sure we cleanup the model since removing doors may have left some
				// doors, holes, walls, etc overlapping each other.
				compRoom.room.cleanupModel();
			}
			
			// we merged with other rooms. create a new room to add
			if (1 < mergedRooms.size())
			{
				applyProps(compRoom.room, mergedRooms);
				
				results.add(compRoom.room);
				
				// add the original objects being merged to the removed set
				for(final ConvertedRoom orig :mergedRooms)
				{
					orphans.add(orig.source);
					
					results.addAll(orig.doors);
				}
			}
		}
		
		return anyMerged;
	}

	/**
	 * Modifies occupiable so that it has the props of the ConvertedRooms in rooms
	 * 
	 * @param rooms the rooms
	 * @param occupiable the occupiable to set props on
	 */
	private static void applyProps(final IEgressOccupiable occupiable, final Collection<ConvertedRoom> rooms)
	{
		final IEgressOccupiable baseGeom = getBaseGeom(rooms);
		
		occupiable.setName(baseGeom.getName());
		occupiable.setColor(baseGeom.getColor());
		occupiable.setOpacity(baseGeom.getOpacity());
		occupiable.setVisible(baseGeom.isVisible());
	}

	/**
	 * Gets a "base" geometry to use for properties for the merged item
	 * 
	 * @param rooms the merged rooms
	 * @return the base geometry
	 */
	private static IEgressOccupiable getBaseGeom(final Collection<ConvertedRoom> rooms)
	{
		IEgressOccupiable geom = null;
		double size = -Double.MAX_VALUE;
		
		for(final ConvertedRoom cv :rooms)
		{
			if (cv.source instanceof EgressRoom)
			{
				final EgressRoom room = (EgressRoom)cv.source;
				final double area = room.getArea().getValue(Geometry.AREA_UNIT);
				
				if (area > size)
				{
					size = area;
					geom = cv.source;
				}
			}
		}
		
		if (null != geom)
		{
			return geom;
		}
		
		// no rooms? just return the first object.
		return rooms.iterator().next().source;
	}
}
