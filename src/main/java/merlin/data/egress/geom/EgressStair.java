package merlin.data.egress.geom;

import thunderheadeng.geometry.nmt.Model;
import thunderheadeng.units.UnitDouble;

/** A stair: occupants walk it at stair speed; its footprint is fixed by its steps. */
public class EgressStair extends EgressRoom {
  static final long serialVersionUID = 1L;

  private final UnitDouble d_treadRise;
  private final UnitDouble d_treadRun;

  public EgressStair(String name, Model model, UnitDouble treadRise, UnitDouble treadRun) {
    super(name, model);
    d_treadRise = treadRise;
    d_treadRun = treadRun;
  }

  public UnitDouble getTreadRise() {
    return d_treadRise;
  }

  public UnitDouble getTreadRun() {
    return d_treadRun;
  }

  /** The steps fix the footprint: a stair is not cut or merged. */
  @Override
  public boolean getModificationsAllowed() {
    return false;
  }
}
