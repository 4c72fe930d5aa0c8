package merlin.data.egress;

import merlin.Intl;
import merlin.data.Composite;
import merlin.data.IRestorable;
import merlin.geom.Geometry;

import thunderheadeng.units.UnitDouble;

/** The floors of the model, one of which is active (new geometry goes there). */
public class FloorComposite extends Composite<Floor> implements IRestorable {
  static final long serialVersionUID = 1L;

  private Floor d_active;

  /** Starts with one floor at height 0. */
  public FloorComposite(String name) {
    super(name);
    d_active = newGroundFloor();
    add(d_active);
  }

  /** A new floor at height 0, the floor every model starts with. */
  public static Floor newGroundFloor() {
    return new Floor(Intl.intl("Floor 0.0 m"), new UnitDouble(0, Geometry.LENGTH_UNIT));
  }

  public Floor getActive() {
    return d_active;
  }

  /** Makes floor, one of these floors, the active one. */
  public void setActive(Floor floor) {
    d_active = floor;
  }

  /** The active floor. */
  @Override
  public Object getRestoreObj() {
    return d_active;
  }

  @Override
  public void restoreFrom(Object obj) {
    d_active = (Floor) obj;
  }
}
