package merlin.data.egress.geom;

import thunderheadeng.units.UnitDouble;

/** A component that joins two occupiable components (or one and the outside): a door. */
public interface IEgressConnector extends IEgressComp {
  /** IVariant of Boolean: true when open */
  public static final Object STATE = "Connector.STATE";

  public IEgressFlowrate getFlowrate();

  /** The two components joined; the second is null for an exit. */
  public IEgressOccupiable[] getConnectedComps();

  public UnitDouble getUDWidth();
}
