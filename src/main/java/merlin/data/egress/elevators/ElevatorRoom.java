package merlin.data.egress.elevators;

import merlin.data.egress.geom.EgressRoom;

import thunderheadeng.geometry.nmt.Model;

/** The car of an elevator at one level: occupants board and leave it there. */
public class ElevatorRoom extends EgressRoom {
  static final long serialVersionUID = 1L;

  public ElevatorRoom(String name, Model model) {
    super(name, model);
  }

  /** The shaft fixes the car's footprint: it is not cut or merged. */
  @Override
  public boolean getModificationsAllowed() {
    return false;
  }
}
