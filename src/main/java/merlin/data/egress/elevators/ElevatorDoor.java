package merlin.data.egress.elevators;

import merlin.data.egress.geom.EgressDoor;
import merlin.data.egress.geom.IEgressOccupiable;

/** The door of an elevator car at one level. */
public class ElevatorDoor extends EgressDoor {
  static final long serialVersionUID = 1L;

  public ElevatorDoor(String name, DoorGeom geom, ElevatorRoom car, IEgressOccupiable landing) {
    super(name, geom, car, landing);
  }
}
