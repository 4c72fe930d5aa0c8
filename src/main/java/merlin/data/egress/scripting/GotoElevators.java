/*
 * Names the elevators occupants head for and turns them into destination components, which are the
 * elevator cars. The elevator list is copied once, at construction. getDestination returns a
 * lambda that picks the elevators and gathers their cars each time it is evaluated, not when it is
 * created.
 */
package merlin.data.egress.scripting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import merlin.data.MerlinData;
import merlin.data.NamedMerlinObj;
import merlin.data.egress.elevators.Elevator;
import merlin.data.egress.elevators.ElevatorRoom;
import merlin.data.egress.geom.IEgressComp;

/** Take one of the elevators (any elevator when none is named). */
public class GotoElevators extends NamedMerlinObj implements IDestinationAction {
  static final long serialVersionUID = 1L;

  private final ArrayList<Elevator> d_elevators;

  public GotoElevators(String name, Collection<Elevator> elevators) {
    super(name);
    // A copy, so later changes to the caller's collection do not change this action.
    d_elevators = new ArrayList<>(elevators);
  }

  public Collection<Elevator> getElevators() {
    return d_elevators;
  }

  /** The cars of the elevators. */
  @Override
  public IDestination getDestination() {
    return () -> {
      // With no named elevators, every elevator of the model at evaluation time is used, including
      // ones added later; the domain must be set by then.
      final Collection<Elevator> elevs = d_elevators.isEmpty()
          ? ((MerlinData) getDomain()).elevators.getDeepMembers(Elevator.class) : d_elevators;
      final List<IEgressComp> cars = new ArrayList<>();
      for (Elevator e : elevs) {
        cars.addAll(e.getDeepMembers(ElevatorRoom.class));
      }
      return cars;
    };
  }
}
