package merlin.actions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import merlin.io.inferno.InfernoGeom;
import merlin.io.inferno.InfernoType;

import org.locationtech.jts.densify.Densifier;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.PrecisionModel;
import org.locationtech.jts.geom.prep.PreparedGeometry;
import org.locationtech.jts.geom.prep.PreparedGeometryFactory;
import org.locationtech.jts.precision.GeometryPrecisionReducer;
import org.locationtech.jts.triangulate.ConformingDelaunayTriangulationBuilder;

import thunderheadeng.units.UnitDouble;

/**
 * Triangulates the components' floor areas into the simulator's navigation mesh. Areas on one
 * plane (the rooms of a floor, a stair's slope) are triangulated together by a conforming Delaunay
 * triangulation whose constraints are every area's outline and every door edge, cut into pieces
 * no longer than the maximum edge length; where that length is set, points are also sown over the
 * floor at that spacing, but no nearer a wall than the occupant radius, and the middles of edges
 * still too long are added until none is. Each triangle belongs to
 * the smallest floor area under it (a door's floor before its rooms'); its edges on a door are
 * marked as that door, and its edges on the outside or between two areas as walls.
 */
public class InfernoGeomBuilder {
  private static final double TOL = 1e-6;
  private static final GeometryFactory GF = new GeometryFactory();

  public static class Param {
    public final UnitDouble maxEdge;
    public final UnitDouble minAngle;

    public Param(UnitDouble maxEdge, UnitDouble minAngle) {
      this.maxEdge = maxEdge;
      this.minAngle = minAngle;
    }
  }

  /** A mesh triangle (point indices) and the areas under it, the one it belongs to first. */
  public static class NavTriangle {
    public final int i1, i2, i3;
    public final List<InfernoGeom> igeoms;

    NavTriangle(int i1, int i2, int i3, List<InfernoGeom> igeoms) {
      this.i1 = i1;
      this.i2 = i2;
      this.i3 = i3;
      this.igeoms = igeoms;
    }

    public InfernoGeom getBestSource() {
      for (InfernoGeom ig : igeoms)
        if (ig.type == InfernoType.FLOOR)
          return ig;
      return null;
    }
  }

  /** A mesh edge (point indices) that is a door, an exit or a wall. */
  public static class MarkedEdge {
    public final InfernoGeom igeom;
    public final int i1, i2;

    MarkedEdge(InfernoGeom igeom, int i1, int i2) {
      this.igeom = igeom;
      this.i1 = i1;
      this.i2 = i2;
    }
  }

  /** The areas sharing one plane, nx*x + ny*y + nz*z + d = 0. */
  private static class Plane {
    final Vector3d n;
    final double d;
    final List<InfernoGeom> areas = new ArrayList<>();

    Plane(Vector3d n, double d) {
      this.n = n;
      this.d = d;
    }

    double z(double x, double y) {
      return -(n.x * x + n.y * y + d) / n.z;
    }

    boolean holds(Point3d p) {
      return Math.abs(n.x * p.x + n.y * p.y + n.z * p.z + d) < 1e-4;
    }
  }

  private final List<Point3d> d_points = new ArrayList<>();
  private final Map<String, Integer> d_pointIds = new HashMap<>();
  private final List<NavTriangle> d_tris = new ArrayList<>();
  private final List<MarkedEdge> d_edges = new ArrayList<>();

  public List<Point3d> getPoints() {
    return d_points;
  }

  public List<NavTriangle> getTriangles() {
    return d_tris;
  }

  public List<MarkedEdge> getMarkedEdges() {
    return d_edges;
  }

  /** Builds the mesh of all the geometry; one builder holds every floor. */
  public static InfernoGeomBuilder[] constructMeshes(List<InfernoGeom> igeoms, double radius, Param param) {
    double maxEdge = param.maxEdge.getValue(InfernoUtil.LENGTH_UNIT);
    InfernoGeomBuilder b = new InfernoGeomBuilder();
    List<InfernoGeom> lines = new ArrayList<>();
    for (InfernoGeom ig : igeoms)
      if (!ig.type.isArea())
        lines.add(ig);
    for (Plane plane : groupByPlane(igeoms))
      b.triangulate(plane, lines, maxEdge * plane.n.z, radius); // plan length, so no slope's edge is longer
    b.markEdges(lines);
    return new InfernoGeomBuilder[] { b };
  }

  private static List<Plane> groupByPlane(List<InfernoGeom> igeoms) {
    Map<String, Plane> planes = new LinkedHashMap<>();
    for (InfernoGeom ig : igeoms) {
      if (!ig.type.isArea() || ig.rings.isEmpty())
        continue;
      Vector3d n = new Vector3d();
      Point3d c = new Point3d();
      int count = 0;
      for (Point3d[] ring : ig.rings)
        for (int i = 0; i < ring.length; ++i) {
          Point3d p = ring[i], q = ring[(i + 1) % ring.length];
          n.x += (p.y - q.y) * (p.z + q.z);
          n.y += (p.z - q.z) * (p.x + q.x);
          n.z += (p.x - q.x) * (p.y + q.y);
          c.add(p);
          ++count;
        }
      if (n.length() == 0)
        continue;
      n.normalize();
      if (n.z < 0)
        n.negate();
      if (n.z < 1e-6)
        continue; // a wall-like area is not walkable
      c.scale(1.0 / count);
      double d = -n.dot(new Vector3d(c));
      String key = Math.round(n.x * 1e4) + " " + Math.round(n.y * 1e4) + " " + Math.round(d * 1e3);
      planes.computeIfAbsent(key, k -> new Plane(n, d)).areas.add(ig);
    }
    return new ArrayList<>(planes.values());
  }

  /** The plan shape of an area: the even-odd union of its rings. */
  private static Geometry plan(InfernoGeom ig) {
    Geometry g = GF.createPolygon();
    for (Point3d[] ring : ig.rings) {
      if (ring.length < 3)
        continue;
      Coordinate[] cs = new Coordinate[ring.length + 1];
      for (int i = 0; i < ring.length; ++i)
        cs[i] = new Coordinate(ring[i].x, ring[i].y);
      cs[ring.length] = cs[0];
      g = g.symDifference(GF.createPolygon(cs).buffer(0));
    }
    return g;
  }

  /** Triangulates the plane's areas, no edge longer than maxEdge in plan. */
  private void triangulate(Plane plane, List<InfernoGeom> lines, double maxEdge, double radius) {
    List<Geometry> segs = new ArrayList<>();
    Map<InfernoGeom, PreparedGeometry> shapes = new LinkedHashMap<>();
    Map<InfernoGeom, Double> areas = new HashMap<>();
    for (InfernoGeom ig : plane.areas) {
      Geometry shape = plan(ig);
      shapes.put(ig, PreparedGeometryFactory.prepare(shape));
      areas.put(ig, shape.getArea());
      segs.add(shape.getBoundary());
    }
    for (InfernoGeom ig : lines) {
      Point3d p1 = ig.rings.get(0)[0], p2 = ig.rings.get(0)[1];
      if (plane.holds(p1) && plane.holds(p2))
        segs.add(GF.createLineString(new Coordinate[] { new Coordinate(p1.x, p1.y), new Coordinate(p2.x, p2.y) }));
    }
    Geometry walls = GeometryPrecisionReducer.reduce(GF.buildGeometry(segs), new PrecisionModel(1 / TOL)).union();
    boolean refine = maxEdge > 0 && maxEdge < 1e6;
    if (refine)
      walls = Densifier.densify(walls, maxEdge);

    List<Coordinate> sites = new ArrayList<>(List.of(walls.getCoordinates()));
    if (refine) { // off the walls' grid, so no four sites share a circle with a wall piece
      Geometry floor = GF.createPolygon();
      for (PreparedGeometry pg : shapes.values())
        floor = floor.union(pg.getGeometry());
      PreparedGeometry floorP = PreparedGeometryFactory.prepare(floor);
      double clear = Math.max(radius, maxEdge * 0.25);
      Envelope env = floor.getEnvelopeInternal();
      for (double x = env.getMinX() + maxEdge * 0.37; x < env.getMaxX(); x += maxEdge)
        for (double y = env.getMinY() + maxEdge * 0.61; y < env.getMaxY(); y += maxEdge) {
          Point pt = GF.createPoint(new Coordinate(x, y));
          if (floorP.contains(pt) && walls.distance(pt) > clear)
            sites.add(pt.getCoordinate());
        }
    }

    // triangulate, then sow the middles of edges still too long, until none is
    List<Coordinate[]> kept = new ArrayList<>();
    List<List<InfernoGeom>> unders = new ArrayList<>();
    for (int pass = 0; pass < 8; ++pass) {
      kept.clear();
      unders.clear();
      ConformingDelaunayTriangulationBuilder cdt = new ConformingDelaunayTriangulationBuilder();
      cdt.setSites(GF.createMultiPointFromCoords(sites.toArray(new Coordinate[0])));
      cdt.setConstraints(walls);
      cdt.setTolerance(TOL);
      Geometry tris = cdt.getTriangles(GF);
      List<Coordinate> longMids = new ArrayList<>();
      for (int i = 0; i < tris.getNumGeometries(); ++i) {
        Coordinate[] cs = tris.getGeometryN(i).getCoordinates();
        Point c = GF.createPoint(new Coordinate((cs[0].x + cs[1].x + cs[2].x) / 3, (cs[0].y + cs[1].y + cs[2].y) / 3));
        List<InfernoGeom> under = new ArrayList<>();
        for (Map.Entry<InfernoGeom, PreparedGeometry> el : shapes.entrySet())
          if (el.getValue().contains(c))
            under.add(el.getKey());
        // the smallest floor first: a door's floor lies over the ends of its rooms
        Collections.sort(under, Comparator.comparing((InfernoGeom ig) -> ig.type != InfernoType.FLOOR)
            .thenComparing(ig -> areas.get(ig)));
        if (under.isEmpty() || under.get(0).type != InfernoType.FLOOR)
          continue;
        kept.add(cs);
        unders.add(under);
        for (int k = 0; refine && k < 3; ++k)
          if (cs[k].distance(cs[k + 1]) > maxEdge * (1 + TOL))
            longMids.add(new Coordinate((cs[k].x + cs[k + 1].x) / 2, (cs[k].y + cs[k + 1].y) / 2));
      }
      if (longMids.isEmpty())
        break;
      sites.addAll(longMids);
    }
    for (int i = 0; i < kept.size(); ++i) {
      Coordinate[] cs = kept.get(i);
      d_tris.add(new NavTriangle(point(plane, cs[0]), point(plane, cs[1]), point(plane, cs[2]), unders.get(i)));
    }
  }

  private int point(Plane plane, Coordinate c) {
    Point3d p = new Point3d(c.x, c.y, plane.z(c.x, c.y));
    String key = Math.round(p.x * 1e5) + " " + Math.round(p.y * 1e5) + " " + Math.round(p.z * 1e5);
    return d_pointIds.computeIfAbsent(key, k -> {
      d_points.add(p);
      return d_points.size() - 1;
    });
  }

  /** Marks the triangle edges lying on doors, and those on the outside or between two areas as walls. */
  private void markEdges(List<InfernoGeom> lines) {
    Map<Long, List<NavTriangle>> sides = new LinkedHashMap<>();
    for (NavTriangle t : d_tris)
      for (int[] e : new int[][] { { t.i1, t.i2 }, { t.i2, t.i3 }, { t.i3, t.i1 } })
        sides.computeIfAbsent(key(e[0], e[1]), k -> new ArrayList<>()).add(t);
    for (Map.Entry<Long, List<NavTriangle>> el : sides.entrySet()) {
      int i1 = (int)(el.getKey() >>> 32), i2 = (int)(long)el.getKey();
      InfernoGeom door = null;
      for (InfernoGeom ig : lines)
        if (onSegment(ig, d_points.get(i1)) && onSegment(ig, d_points.get(i2)))
          door = ig;
      List<NavTriangle> ts = el.getValue();
      InfernoGeom src = ts.get(0).getBestSource();
      if (door != null)
        d_edges.add(new MarkedEdge(door, i1, i2));
      else if (ts.size() == 1 || ts.get(1).getBestSource() != src)
        d_edges.add(new MarkedEdge(new InfernoGeom(src.source, InfernoType.BOUNDARY, d_points.get(i1),
            d_points.get(i2)), i1, i2));
    }
  }

  private static long key(int a, int b) {
    return ((long)Math.min(a, b) << 32) | Math.max(a, b);
  }

  private static boolean onSegment(InfernoGeom ig, Point3d p) {
    Point3d a = ig.rings.get(0)[0], b = ig.rings.get(0)[1];
    LineString ls = GF.createLineString(new Coordinate[] { new Coordinate(a.x, a.y, a.z), new Coordinate(b.x, b.y, b.z) });
    if (ls.distance(GF.createPoint(new Coordinate(p.x, p.y))) > 1e-4)
      return false;
    double len2 = a.distanceSquared(b);
    double t = len2 == 0 ? 0 : ((p.x - a.x) * (b.x - a.x) + (p.y - a.y) * (b.y - a.y) + (p.z - a.z) * (b.z - a.z)) / len2;
    return Math.abs(a.z + t * (b.z - a.z) - p.z) < 1e-3;
  }
}
