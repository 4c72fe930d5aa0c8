// Stand-in for the Inferno simulator (a host program that is not rebuilt): gathers the navigation
// mesh's triangles and marked edges (doors, exits, walls) by point index and links them into a Mesh.
package inferno.data2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.vecmath.Point3d;

import thunderheadeng.units.IUnitSrc;

public class MeshBuilder {
  public static class MObj {
  }

  public static class MTri extends MObj {
    public final ANode node;
    public final Tri.Terrain terrain;
    public final int i1, i2, i3;

    MTri(ANode node, Tri.Terrain terrain, int i1, int i2, int i3) {
      this.node = node;
      this.terrain = terrain;
      this.i1 = i1;
      this.i2 = i2;
      this.i3 = i3;
    }
  }

  public static class MEdge extends MObj {
    /** The door node, or null for a wall. */
    public final ANode node;
    public final boolean exit;
    public final int i1, i2;

    MEdge(ANode node, boolean exit, int i1, int i2) {
      this.node = node;
      this.exit = exit;
      this.i1 = i1;
      this.i2 = i2;
    }
  }

  public enum ErrorLevel { LIGHT, MODERATE, CRITICAL }

  public static class Error {
    public final ErrorLevel level;
    public final String msg;
    public final String fix;
    public final List<MObj> offendingObjs;

    public Error(ErrorLevel level, String msg, String fix, List<MObj> offendingObjs) {
      this.level = level;
      this.msg = msg;
      this.fix = fix;
      this.offendingObjs = offendingObjs;
    }
  }

  private final List<Point3d> d_points;
  private final List<MTri> d_tris = new ArrayList<>();
  private final Map<Long, MEdge> d_edges = new HashMap<>();
  private final Map<Long, List<MTri>> d_adj = new HashMap<>();

  public MeshBuilder(List<Point3d> points) {
    d_points = points;
  }

  private long key(int a, int b) {
    return ((long)Math.min(a, b) << 32) | Math.max(a, b);
  }

  /** Adds a triangle of node; null when the three points have no area. */
  public MTri addTri(ANode node, Tri.Terrain terrain, int i1, int i2, int i3) {
    Point3d a = d_points.get(i1), b = d_points.get(i2), c = d_points.get(i3);
    double area2 = (b.x - a.x) * (c.y - a.y) - (c.x - a.x) * (b.y - a.y);
    if (Math.abs(area2) < 1e-12)
      return null;
    MTri t = new MTri(node, terrain, i1, i2, i3);
    d_tris.add(t);
    for (long k : new long[] { key(i1, i2), key(i2, i3), key(i3, i1) })
      d_adj.computeIfAbsent(k, x -> new ArrayList<>()).add(t);
    return t;
  }

  public int indexOf(MTri tri) {
    return d_tris.indexOf(tri);
  }

  public MEdge addDoorEdge(ANode door, int i1, int i2) {
    return addEdge(new MEdge(door, false, i1, i2));
  }

  public MEdge addExitDoorEdge(ANode door, int i1, int i2) {
    return addEdge(new MEdge(door, true, i1, i2));
  }

  public MEdge addBoundaryEdge(int i1, int i2) {
    return addEdge(new MEdge(null, false, i1, i2));
  }

  private MEdge addEdge(MEdge e) {
    d_edges.put(key(e.i1, e.i2), e);
    return e;
  }

  public List<MTri> getAdjTris(MEdge e) {
    return d_adj.getOrDefault(key(e.i1, e.i2), new ArrayList<>());
  }

  /**
   * Links the triangles across their shared edges; a shared edge between two rooms is passable
   * only through a door. Door edges that lie on no triangle, and internal doors that lead into
   * a single room, are reported in errors (whose texts name no lengths, so lengthUnits is not needed).
   */
  public Mesh finish(List<Error> errors, IUnitSrc lengthUnits) {
    List<Tri> tris = new ArrayList<>(d_tris.size());
    Map<MTri, Tri> map = new IdentityHashMap<>();
    for (MTri mt : d_tris) {
      Tri t = new Tri(tris.size(), mt.node, mt.terrain, d_points.get(mt.i1), d_points.get(mt.i2),
          d_points.get(mt.i3));
      tris.add(t);
      map.put(mt, t);
      mt.node.tris.add(t);
    }
    List<WingedEdge> edges = new ArrayList<>();
    List<WingedEdge> halfDoors = new ArrayList<>();
    for (Map.Entry<Long, List<MTri>> el : d_adj.entrySet()) {
      long k = el.getKey();
      List<MTri> adj = el.getValue();
      MEdge me = d_edges.get(k);
      Tri left = map.get(adj.get(0));
      Tri right = adj.size() > 1 ? map.get(adj.get(1)) : null;
      ANode door = me != null ? me.node : null;
      boolean wall = me != null && me.node == null || door == null && right != null && left.node != right.node;
      WingedEdge we = new WingedEdge(d_points.get((int)(k >>> 32)), d_points.get((int)k), left, right,
          door, me != null && me.exit, wall);
      link(we, edges);
      if (door != null) {
        door.doorEdges.add(we);
        if (right == null && !we.exit)
          halfDoors.add(we);
      }
      if (adj.size() > 2)
        errors.add(new Error(ErrorLevel.MODERATE, "More than two triangles share a mesh edge.",
            "Check for overlapping rooms.", new ArrayList<>(adj)));
    }
    // a door between two separately triangulated areas (a stair and a floor): link its halves
    for (WingedEdge a : halfDoors) {
      boolean linked = false;
      for (WingedEdge b : halfDoors) {
        if (b.door == a.door && b.left.node != a.left.node && overlap(a, b)) {
          linked = true;
          if (a.left.id < b.left.id)
            link(new WingedEdge(a.p1, a.p2, a.left, b.left, a.door, false, false), edges);
        }
      }
      if (!linked)
        errors.add(new Error(ErrorLevel.MODERATE, "Door \"" + a.door + "\" does not connect two rooms.",
            "Move the door onto the boundary between two rooms.", List.of(d_tris.get(a.left.id))));
    }
    for (MEdge me : d_edges.values())
      if (me.node != null && !d_adj.containsKey(key(me.i1, me.i2)))
        errors.add(new Error(ErrorLevel.MODERATE, "Door \"" + me.node + "\" is not on the navigation mesh.",
            "Move the door onto a room's boundary.", List.of(me)));
    return new Mesh(tris, edges);
  }

  private static void link(WingedEdge we, List<WingedEdge> edges) {
    edges.add(we);
    we.left.edges.add(we);
    if (we.right != null)
      we.right.edges.add(we);
  }

  private static boolean overlap(WingedEdge a, WingedEdge b) {
    double tol = 1e-6;
    return segDist(b.p1, b.p2, a.midpoint()) < tol || segDist(a.p1, a.p2, b.midpoint()) < tol;
  }

  private static double segDist(Point3d p1, Point3d p2, Point3d p) {
    double dx = p2.x - p1.x, dy = p2.y - p1.y, dz = p2.z - p1.z;
    double len2 = dx * dx + dy * dy + dz * dz;
    double t = len2 == 0 ? 0 : ((p.x - p1.x) * dx + (p.y - p1.y) * dy + (p.z - p1.z) * dz) / len2;
    t = Math.max(0, Math.min(1, t));
    return p.distance(new Point3d(p1.x + t * dx, p1.y + t * dy, p1.z + t * dz));
  }
}
