/*
 * Names rooms as an occupant's destination. The rooms are copied once, at construction, and each
 * read of the destination wraps them in a new list.
 */
package merlin.data.egress.scripting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import merlin.data.NamedMerlinObj;
import merlin.data.egress.geom.EgressRoom;
import merlin.data.egress.geom.IEgressComp;

/** Go to any of the rooms. */
public class GotoRooms extends NamedMerlinObj implements IDestinationAction {
  static final long serialVersionUID = 1L;

  private final ArrayList<EgressRoom> d_rooms;

  public GotoRooms(String name, Collection<EgressRoom> rooms) {
    super(name);
    d_rooms = new ArrayList<>(rooms);
  }

  public List<EgressRoom> getRooms() {
    return d_rooms;
  }

  @Override
  public IDestination getDestination() {
    // A new list per call, so whoever reads it may change it without touching d_rooms.
    return () -> new ArrayList<IEgressComp>(d_rooms);
  }
}
