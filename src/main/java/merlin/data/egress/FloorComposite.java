package merlin.data.egress;

import merlin.Intl;
import merlin.data.Composite;
import merlin.geom.Geometry;

import thunderheadeng.units.UnitDouble;

/** The floors of the model, one of which is active (new geometry goes there). */
public class FloorComposite extends Composite<Floor> {
  static final long serialVersionUID = 1L;

  private Floor d_active;

  /** Starts with one floor at height 0. */
  public FloorComposite(String name) {
    super(name);
    d_active = new Floor(Intl.intl("Floor 0.0 m"), new UnitDouble(0, Geometry.LENGTH_UNIT));
    add(d_active);
  }

  public Floor getActive() {
    return d_active;
  }
}
