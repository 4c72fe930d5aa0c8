// Stand-in for the Inferno simulator (a host program that is not rebuilt): places occupants on the mesh triangles under their locations.
package inferno.sim;

import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Point3d;

import inferno.data2.Mesh;
import inferno.data2.Occupant;
import inferno.data2.Tri;
import inferno.data2.ai.IGoal;

public class OccAdder {
  private final Mesh d_mesh;
  private final List<Occupant> d_occs = new ArrayList<>();

  public OccAdder(Mesh mesh) {
    d_mesh = mesh;
  }

  /** The new occupant, or null when no mesh triangle lies under loc. */
  public Occupant add(String name, String modelId, List<IGoal> goals, Point3d loc) {
    Tri tri = d_mesh.getTri(loc);
    if (tri == null)
      return null;
    Occupant occ = new Occupant(d_occs.size(), name, modelId, goals,
        new Point3d(loc.x, loc.y, tri.zAt(loc.x, loc.y)), tri);
    d_occs.add(occ);
    return occ;
  }

  public void finish(KB kb) {
    for (Occupant occ : d_occs)
      kb.addOccupant(occ);
  }
}
