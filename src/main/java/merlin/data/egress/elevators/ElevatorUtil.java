package merlin.data.egress.elevators;

import merlin.data.MerlinData;
import merlin.data.egress.Floor;
import merlin.data.egress.geom.IEgressComp;
import merlin.geom.Geometry;

/** Elevator lookups in the model. */
public class ElevatorUtil {
  /** Heights closer than this (m) are one level. */
  private static final double LEVEL_TOL = 1e-3;

  /**
   * The floor a component is on: the floor holding it, or (for an elevator's car) the floor at its
   * height; null if none.
   */
  public static Floor getFloor(MerlinData md, IEgressComp comp) {
    for (Floor floor : md.floors.getMembers(Floor.class)) {
      if (md.hierarchy.isDescendent(floor, comp)) {
        return floor;
      }
    }
    final double z = comp.getBounds().getMinZ();
    for (Floor floor : md.floors.getMembers(Floor.class)) {
      if (Math.abs(floor.getWorkingZ().getValue(Geometry.LENGTH_UNIT) - z) <= LEVEL_TOL) {
        return floor;
      }
    }
    return null;
  }
}
