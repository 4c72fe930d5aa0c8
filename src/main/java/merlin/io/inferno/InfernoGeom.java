package merlin.io.inferno;

import java.util.Arrays;
import java.util.List;

import javax.vecmath.Point3d;

/**
 * One piece of a component's simulator geometry. An area (FLOOR, REMOVABLE) is given by its
 * boundary rings, each a list of corners (not closed), on one plane; a point is inside when an odd
 * number of rings enclose it (so parts and holes may come in any order). A door or wall is one
 * ring of two points: its edge.
 */
public class InfernoGeom {
  public final IInfernoComp source;
  public final InfernoType type;
  public final List<Point3d[]> rings;

  public InfernoGeom(IInfernoComp source, InfernoType type, List<Point3d[]> rings) {
    this.source = source;
    this.type = type;
    this.rings = rings;
  }

  public InfernoGeom(IInfernoComp source, InfernoType type, Point3d p1, Point3d p2) {
    this(source, type, Arrays.<Point3d[]>asList(new Point3d[] { p1, p2 }));
  }
}
