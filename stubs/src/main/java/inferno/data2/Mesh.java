// Stand-in for the Inferno simulator (a host program that is not rebuilt): the finished navigation mesh: its triangles and edges.
package inferno.data2;

import java.util.List;

import javax.vecmath.Point3d;

public class Mesh {
  public final List<Tri> tris;
  public final List<WingedEdge> edges;

  public Mesh(List<Tri> tris, List<WingedEdge> edges) {
    this.tris = tris;
    this.edges = edges;
  }

  /** The triangle under p (the one whose plane is nearest p's height), or null. */
  public Tri getTri(Point3d p) {
    Tri best = null;
    double bestDz = Double.POSITIVE_INFINITY;
    for (Tri t : tris) {
      if (!t.contains(p.x, p.y))
        continue;
      double dz = Math.abs(t.zAt(p.x, p.y) - p.z);
      if (dz < bestDz) {
        bestDz = dz;
        best = t;
      }
    }
    return best;
  }
}
