package merlin.io.inferno;

import java.util.List;

/** A model component that gives the simulator geometry. */
public interface IInfernoComp {
  /** Adds this component's simulator geometry to igs. */
  void getInfernoGeom(List<InfernoGeom> igs);
}
