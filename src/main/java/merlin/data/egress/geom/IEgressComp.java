package merlin.data.egress.geom;

import java.util.List;

import merlin.data.egress.IEgressObj;
import merlin.io.inferno.IInfernoComp;
import merlin.io.inferno.InfernoGeom;

/** A piece of the egress geometry: a room, stair, door, blockage, ... */
public interface IEgressComp extends IEgressObj, IInfernoComp {
  /** Adds the simulator geometry of this component to igs. */
  public void getInfernoGeom(List<InfernoGeom> igs);
}
