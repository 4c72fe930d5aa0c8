package merlin.data.egress.geom;

import java.io.Serializable;

import thunderheadeng.units.UnitDouble;

/** The flow rate setting of a connector. */
public interface IEgressFlowrate extends Serializable {
  /** At most maxVal occupants per unit time pass. */
  public static class Limited implements IEgressFlowrate {
    private static final long serialVersionUID = 1L;

    public final UnitDouble maxVal;

    public Limited(UnitDouble maxVal) {
      this.maxVal = maxVal;
    }
  }
}
