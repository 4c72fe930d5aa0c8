package merlin.data.egress.scripting;

/** A behavior step that ends with the occupant at a destination. */
public interface IDestinationAction extends IBehaviorAction {
  public IDestination getDestination();
}
