package merlin.data.egress.elevators;

import merlin.data.Composite;
import merlin.data.ICompElement;

/** Elevators that are called together: the nearest free car answers. */
public class ElevatorGroup extends Composite<ICompElement> {
  static final long serialVersionUID = 1L;

  public ElevatorGroup(String name) {
    super(name);
  }
}
