package merlin.data.egress.geom;

import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;

import merlin.geom.GeomUtil;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.LineSeg3D;
import thunderheadeng.geometry.Plane3d;
import thunderheadeng.geometry.Util;
import thunderheadeng.geometry.nmt.Edge;
import thunderheadeng.geometry.nmt.Face;
import thunderheadeng.geometry.nmt.Model;
import thunderheadeng.geometry.objs.node.IGeomNode;

/**
 * Room outlines: an nmt.Model of horizontal faces, worked on as java.awt.geom.Area in the
 * coordinates of the room's floor plane.
 */
public class RoomUtil {
  /** Lengths (m) below this are taken as zero. */
  public static final double TOL = 1e-6;

  /** Turns each face of m that faces down so that it faces up. */
  @SuppressWarnings("unchecked")
  public static void ensureProperFaceOrient(Model m) {
    for (Face f : (Collection<Face>) (Collection<?>) m.getFaces()) {
      if (f.plane.getNormal().z < 0) {
        f.flip();
      }
    }
  }

  /** The (transformed) model of a node made from a component's model, faces turned up. */
  public static Model modelOf(IGeomNode geom) {
    final Model m = (Model) geom.flatten().getLocalGeom();
    ensureProperFaceOrient(m);
    return m;
  }

  /** The horizontal plane at height z, facing up. */
  public static Plane3d floorPlane(double z) {
    return new Plane3d(0, 0, 1, -z);
  }

  /** The floor plane of m (through its first face), facing up; z = 0 for a model with no faces. */
  @SuppressWarnings("unchecked")
  public static Plane3d planeOf(Model m) {
    final Collection<Face> faces = (Collection<Face>) (Collection<?>) m.getFaces();
    if (faces.isEmpty()) {
      return floorPlane(0);
    }
    final Plane3d p = faces.iterator().next().plane;
    return floorPlane(-p.d / p.c + 0.0); // + 0.0: no negative zero heights
  }

  /** The loops of m's outline seen from above, in world coordinates. */
  public static List<Point3d[]> worldLoops(Model m) {
    final Plane3d plane = planeOf(m);
    return toWorld(loops(toArea(m, plane)), Util.getLocalToWorldXform(plane));
  }

  /** The box around the loops. */
  public static AABox bounds(List<Point3d[]> loops) {
    final AABox box = new AABox();
    for (Point3d[] loop : loops) {
      for (Point3d p : loop) {
        box.add(p);
      }
    }
    return box;
  }

  /** The union of m's faces seen on plane (in the plane's coordinates). */
  @SuppressWarnings("unchecked")
  public static Area toArea(Model m, Plane3d plane) {
    final Area a = new Area();
    for (Face f : (Collection<Face>) (Collection<?>) m.getFaces()) {
      a.add(GeomUtil.toArea(f, plane));
    }
    return a;
  }

  /** A model of one face on plane holding every loop (plane coordinates), its edges walls (group 1). */
  public static Model toModel(List<Point2d[]> loops, Plane3d plane) {
    final List<LineSeg3D> segs = new ArrayList<>();
    for (Point3d[] loop : toWorld(loops, Util.getLocalToWorldXform(plane))) {
      for (int i = 0; i < loop.length; ++i) {
        segs.add(new LineSeg3D(loop[i], loop[(i + 1) % loop.length]));
      }
    }
    final Model m = new Model();
    if (!segs.isEmpty()) {
      GeomUtil.addFaceToModel(m, 0, plane, segs);
    }
    final int[] walls = { 1 };
    for (Edge e : m.getEdges()) {
      e.groups = walls;
    }
    return m;
  }

  /** The loops on the plane whose coordinates toWorld maps to the world. */
  public static List<Point3d[]> toWorld(List<Point2d[]> loops, Matrix4d toWorld) {
    final List<Point3d[]> result = new ArrayList<>(loops.size());
    for (Point2d[] loop : loops) {
      final Point3d[] pts = new Point3d[loop.length];
      for (int i = 0; i < loop.length; ++i) {
        pts[i] = new Point3d(loop[i].x, loop[i].y, 0);
        toWorld.transform(pts[i]);
      }
      result.add(pts);
    }
    return result;
  }

  /** The closed outlines of s (straight segments), loops of no area dropped. */
  public static List<Point2d[]> loops(Shape s) {
    final List<Point2d[]> loops = new ArrayList<>();
    final List<Point2d> cur = new ArrayList<>();
    final double[] c = new double[6];
    for (PathIterator it = s.getPathIterator(null, TOL); !it.isDone(); it.next()) {
      switch (it.currentSegment(c)) {
        case PathIterator.SEG_MOVETO:
          addLoop(loops, cur);
          cur.add(new Point2d(c[0], c[1]));
          break;
        case PathIterator.SEG_LINETO:
          final Point2d p = new Point2d(c[0], c[1]);
          if (p.distance(cur.get(cur.size() - 1)) > TOL) {
            cur.add(p);
          }
          break;
        default: // close
          addLoop(loops, cur);
          break;
      }
    }
    addLoop(loops, cur);
    return loops;
  }

  private static void addLoop(List<Point2d[]> loops, List<Point2d> pts) {
    if (pts.size() > 1 && pts.get(0).distance(pts.get(pts.size() - 1)) <= TOL) {
      pts.remove(pts.size() - 1);
    }
    final Point2d[] loop = pts.toArray(new Point2d[pts.size()]);
    pts.clear();
    if (loop.length >= 3 && Math.abs(signedArea(loop)) > TOL * TOL) {
      loops.add(loop);
    }
  }

  private static double signedArea(Point2d[] loop) {
    double s = 0;
    for (int i = 0; i < loop.length; ++i) {
      final Point2d a = loop[i];
      final Point2d b = loop[(i + 1) % loop.length];
      s += a.x * b.y - b.x * a.y;
    }
    return s * 0.5;
  }

  /** The area of an Area (its outer loops run one way, its holes the other). */
  public static double area(Area a) {
    double s = 0;
    for (Point2d[] loop : loops(a)) {
      s += signedArea(loop);
    }
    return Math.abs(s);
  }

  /** The loop without the vertices that lie on a straight run of edge. */
  public static Point2d[] dropCollinear(Point2d[] loop) {
    final List<Point2d> kept = new ArrayList<>();
    for (int i = 0; i < loop.length; ++i) {
      final Point2d prev = loop[(i + loop.length - 1) % loop.length];
      final Point2d next = loop[(i + 1) % loop.length];
      if (lineDistance(prev, next, loop[i]) > TOL) {
        kept.add(loop[i]);
      }
    }
    return kept.toArray(new Point2d[kept.size()]);
  }

  /** A point inside the area: the middle of the first stretch of a line across its first piece's middle. */
  public static Point2d interiorPoint(Area a) {
    final double y = pieces(a).get(0).getBounds2D().getCenterY();
    final List<Double> xs = new ArrayList<>();
    for (Point2d[] loop : loops(a)) {
      for (int i = 0; i < loop.length; ++i) {
        final Point2d p = loop[i];
        final Point2d q = loop[(i + 1) % loop.length];
        if ((p.y <= y) != (q.y <= y)) {
          xs.add(p.x + (y - p.y) * (q.x - p.x) / (q.y - p.y));
        }
      }
    }
    Collections.sort(xs);
    return new Point2d((xs.get(0) + xs.get(1)) * 0.5, y);
  }

  /**
   * The separate pieces of a: each outer loop with the holes in it (an outer loop runs the way the
   * whole area's loops add up to).
   */
  public static List<Area> pieces(Area a) {
    final List<Point2d[]> loops = loops(a);
    double total = 0;
    for (Point2d[] loop : loops) {
      total += signedArea(loop);
    }
    final List<Area> outers = new ArrayList<>();
    for (Point2d[] loop : loops) {
      if (signedArea(loop) * total > 0) {
        outers.add(new Area(polygon(loop)));
      }
    }
    final List<Area> pieces = new ArrayList<>();
    for (Area outer : outers) {
      final Area piece = new Area(a);
      piece.intersect(outer);
      for (Area inner : outers) {
        final Area outside = new Area(inner);
        outside.subtract(outer);
        if (inner != outer && outside.isEmpty()) {
          piece.subtract(inner); // an island in a hole is a piece of its own
        }
      }
      pieces.add(piece);
    }
    return pieces;
  }

  private static Path2D.Double polygon(Point2d[] loop) {
    final Path2D.Double p = new Path2D.Double();
    p.moveTo(loop[0].x, loop[0].y);
    for (int i = 1; i < loop.length; ++i) {
      p.lineTo(loop[i].x, loop[i].y);
    }
    p.closePath();
    return p;
  }

  /** Distance from p to the nearest edge of the loops. */
  public static double edgeDistance(List<Point2d[]> loops, Point2d p) {
    double best = Double.POSITIVE_INFINITY;
    for (Point2d[] loop : loops) {
      for (int i = 0; i < loop.length; ++i) {
        best = Math.min(best, segDistance(loop[i], loop[(i + 1) % loop.length], p));
      }
    }
    return best;
  }

  /** Distance from p to the segment a-b. */
  public static double segDistance(Point2d a, Point2d b, Point2d p) {
    return p.distance(closest(a, b, p));
  }

  /** The point of segment a-b nearest p. */
  public static Point2d closest(Point2d a, Point2d b, Point2d p) {
    final double dx = b.x - a.x;
    final double dy = b.y - a.y;
    final double len2 = dx * dx + dy * dy;
    double t = len2 == 0 ? 0 : ((p.x - a.x) * dx + (p.y - a.y) * dy) / len2;
    t = Math.max(0, Math.min(1, t));
    return new Point2d(a.x + t * dx, a.y + t * dy);
  }

  /** Whether a and b share a stretch of boundary longer than TOL. */
  public static boolean shareEdge(Area a, Area b) {
    final List<Point2d[]> la = loops(a);
    final List<Point2d[]> lb = loops(b);
    for (Point2d[] pa : la) {
      for (int i = 0; i < pa.length; ++i) {
        for (Point2d[] pb : lb) {
          for (int j = 0; j < pb.length; ++j) {
            if (overlap(pa[i], pa[(i + 1) % pa.length], pb[j], pb[(j + 1) % pb.length]) > TOL) {
              return true;
            }
          }
        }
      }
    }
    return false;
  }

  /** The length over which segment c-d lies on segment a-b (0 if they are not collinear). */
  public static double overlap(Point2d a, Point2d b, Point2d c, Point2d d) {
    final double len = a.distance(b);
    if (len <= TOL || lineDistance(a, b, c) > TOL || lineDistance(a, b, d) > TOL) {
      return 0;
    }
    final double tc = along(a, b, c);
    final double td = along(a, b, d);
    return Math.min(len, Math.max(tc, td)) - Math.max(0, Math.min(tc, td));
  }

  /** Distance of p from a along the direction a-b. */
  public static double along(Point2d a, Point2d b, Point2d p) {
    return ((p.x - a.x) * (b.x - a.x) + (p.y - a.y) * (b.y - a.y)) / a.distance(b);
  }

  /** Distance of p from the infinite line through a and b. */
  public static double lineDistance(Point2d a, Point2d b, Point2d p) {
    return Math.abs((b.x - a.x) * (p.y - a.y) - (b.y - a.y) * (p.x - a.x)) / a.distance(b);
  }
}
