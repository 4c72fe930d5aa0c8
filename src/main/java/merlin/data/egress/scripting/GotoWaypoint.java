/*
 * A behavior step that sends an occupant to a fixed point within an arrival radius. Its
 * destination is a lazy IDestination whose exit components are every walkable space of the model
 * containing that point.
 */
package merlin.data.egress.scripting;

import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Point3d;

import merlin.data.MerlinData;
import merlin.data.NamedMerlinObj;
import merlin.data.egress.geom.IEgressComp;
import merlin.data.egress.geom.IEgressOccupiable;

import thunderheadeng.units.UnitDouble;

/** Go to a point: arrived within the radius. */
public class GotoWaypoint extends NamedMerlinObj implements IDestinationAction {
  static final long serialVersionUID = 1L;

  private final Point3d d_location;
  private final UnitDouble d_arriveRadius;

  public GotoWaypoint(String name, Point3d location, UnitDouble arriveRadius) {
    super(name);
    d_location = location;
    d_arriveRadius = arriveRadius;
  }

  public Point3d getLocation() {
    return d_location;
  }

  public UnitDouble getArriveRadius() {
    return d_arriveRadius;
  }

  /** The room holding the point. */
  @Override
  public IDestination getDestination() {
    return () -> {
      final List<IEgressComp> rooms = new ArrayList<>();
      final MerlinData md = (MerlinData) getDomain();
      // The floors are scanned each time getExitComponents is called, not when the destination is
      // made. A point inside no walkable space yields an empty list, which
      // IDestination.getUnreachable then reports as unreachable from any start.
      for (IEgressOccupiable r : md.floors.getDeepMembers(IEgressOccupiable.class)) {
        if (r.isWalkable(d_location)) {
          rooms.add(r);
        }
      }
      return rooms;
    };
  }
}
