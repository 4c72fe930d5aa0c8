package merlin.data.egress.geom;

import thunderheadeng.geometry.nmt.Model;

/** A ramp or corridor: occupants walk it at ramp speed. */
public class EgressCorridor extends EgressRoom {
  static final long serialVersionUID = 1L;

  public EgressCorridor(String name, Model model) {
    super(name, model);
  }
}
