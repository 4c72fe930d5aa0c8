package merlin.data.egress;

import merlin.data.Composite;
import merlin.data.ICompElement;

import thunderheadeng.units.UnitDouble;

/** A level of the model: the egress components drawn at its height. */
public class Floor extends Composite<ICompElement> {
  static final long serialVersionUID = 1L;

  private final UnitDouble d_z;

  public Floor(String name, UnitDouble z) {
    super(name);
    d_z = z;
  }

  /** The height new geometry on this floor is drawn at. */
  public UnitDouble getWorkingZ() {
    return d_z;
  }
}
