package merlin.data.egress.geom;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector2d;

import merlin.data.IMerlinObj;
import merlin.data.MerlinData;
import merlin.data.egress.IEgressObj;
import merlin.data.value.DiscreteVariant;
import merlin.data.value.IVariant;
import merlin.geom.Geometry;
import merlin.io.inferno.InfernoGeom;
import merlin.io.inferno.InfernoType;

import org.jscience.physics.units.NonSI;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.LineSeg3D;
import thunderheadeng.geometry.nmt.Edge;
import thunderheadeng.geometry.nmt.Model;
import thunderheadeng.geometry.objs.node.GeomNodeUtil;
import thunderheadeng.geometry.objs.node.IGeomNode;
import thunderheadeng.units.UnitDouble;

/**
 * A door: a stretch of room edge that occupants pass through, joining two rooms (or one room and
 * the outside: an exit). A thin door lies on the shared edge; a thick one fills the gap between two
 * facing edges and has that depth.
 */
public class EgressDoor extends AEgressComp implements IEgressConnector {
  static final long serialVersionUID = 1L;

  /** How far two edges may turn from parallel and still face each other across a door. */
  public static final UnitDouble DEF_MAX_EDGE_ANGLE = new UnitDouble(10, NonSI.DEGREE_ANGLE);

  /** Vector2d, or null: the one way occupants may pass; null for both ways. */
  public static final Object DIRECTION = "Door.DIRECTION";

  /** How far beside a door its rooms are looked for. */
  private static final double SIDE_STEP = 0.01;

  private DoorGeom d_geom;
  private IEgressOccupiable d_room1;
  private IEgressOccupiable d_room2;
  private IVariant d_state = new DiscreteVariant(Boolean.TRUE);
  private Vector2d d_direction;

  public EgressDoor(String name, DoorGeom geom, IEgressOccupiable room1, IEgressOccupiable room2) {
    super(name);
    d_geom = geom;
    d_room1 = room1;
    d_room2 = room2;
  }

  ///////////////////////// Door geometry ////////////////////////

  /** The door's middle line p1-p2 and its depth across (0 for a thin door). */
  public static class DoorGeom implements Serializable {
    static final long serialVersionUID = 1L;

    public final Point3d p1;
    public final Point3d p2;
    public final double depth;

    public DoorGeom(Point3d p1, Point3d p2, double depth) {
      this.p1 = p1;
      this.p2 = p2;
      this.depth = depth;
    }

    /** Unit vector across the door, to the left of p1->p2. */
    public Vector2d across() {
      final Vector2d n = new Vector2d(p1.y - p2.y, p2.x - p1.x);
      n.normalize();
      return n;
    }

    /** The points the distance off the middle line (left for positive), at the door's middle. */
    public Point3d beside(double dist) {
      final Vector2d n = across();
      return new Point3d((p1.x + p2.x) * 0.5 + n.x * dist, (p1.y + p2.y) * 0.5 + n.y * dist, p1.z);
    }

    /** The door's corners: its middle line moved off by half its depth each way. */
    public Point3d[] corners() {
      final Vector2d n = across();
      n.scale(depth * 0.5);
      return new Point3d[] { new Point3d(p1.x - n.x, p1.y - n.y, p1.z),
          new Point3d(p2.x - n.x, p2.y - n.y, p2.z), new Point3d(p2.x + n.x, p2.y + n.y, p2.z),
          new Point3d(p1.x + n.x, p1.y + n.y, p1.z) };
    }

    /** The door's footprint as a room outline (empty for a thin door). */
    public Model asModel() {
      final List<Point2d[]> loops = new ArrayList<>();
      final Point2d[] loop = new Point2d[4];
      final Point3d[] c = corners();
      for (int i = 0; i < 4; ++i) {
        loop[i] = new Point2d(c[i].x, c[i].y);
      }
      if (depth > RoomUtil.TOL) {
        loops.add(loop);
      }
      return RoomUtil.toModel(loops, RoomUtil.floorPlane(p1.z));
    }
  }

  public DoorGeom getDoorGeom() {
    return d_geom;
  }

  /** The ends of the door's middle line, across the opening (world coordinates). */
  public Point3d[] getEndPoints() {
    return new Point3d[] { new Point3d(d_geom.p1), new Point3d(d_geom.p2) };
  }

  public boolean isThin() {
    return d_geom.depth <= RoomUtil.TOL;
  }

  public IEgressOccupiable getRoom1() {
    return d_room1;
  }

  public IEgressOccupiable getRoom2() {
    return d_room2;
  }

  @Override
  public IEgressOccupiable[] getConnectedComps() {
    return new IEgressOccupiable[] { d_room1, d_room2 };
  }

  @Override
  public UnitDouble getUDWidth() {
    return new UnitDouble(d_geom.p1.distance(d_geom.p2), Geometry.LENGTH_UNIT);
  }

  /** Doors set no flow limit of their own. */
  @Override
  public IEgressFlowrate getFlowrate() {
    return null;
  }

  /** Whether the door is open (Boolean) over time; open by default. */
  public IVariant getState() {
    return d_state;
  }

  public Vector2d getDirectionVec() {
    return d_direction;
  }

  @Override
  public Object getProperty(Object prop) {
    if (prop == STATE) {
      return d_state;
    } else if (prop == DIRECTION) {
      return d_direction;
    }
    return super.getProperty(prop);
  }

  @Override
  public <T> void setProperty(Object prop, T val) {
    if (prop == STATE) {
      d_state = (IVariant) val;
      changedEvt(prop);
    } else if (prop == DIRECTION) {
      d_direction = (Vector2d) val;
      changedEvt(prop);
    } else {
      super.setProperty(prop, val);
    }
  }

  @Override
  public AABox getBounds() {
    final AABox box = new AABox();
    for (Point3d p : d_geom.corners()) {
      box.add(p);
    }
    return box;
  }

  /** The door's middle line, as a model's one loose edge. */
  @Override
  public IGeomNode getGeom() {
    final Model m = new Model();
    m.addEdge(0, new LineSeg3D(d_geom.p1, d_geom.p2));
    return GeomNodeUtil.newNode(m);
  }

  /**
   * Moves the middle line to the (transformed) edge of a getGeom() model, the depth kept; the door
   * then joins the rooms beside it there.
   */
  @Override
  public void setGeom(IGeomNode geom) {
    final Edge e = ((Model) geom.flatten().getLocalGeom()).getEdges().get(0);
    d_geom = new DoorGeom(new Point3d(e.v1.loc), new Point3d(e.v2.loc), d_geom.depth);
    geomChanged();
    if (getDomain() != null) {
      updateTopo();
    }
  }

  /** The door's edge (for a thick door its floor and both side edges), as exit where no room is beyond. */
  @Override
  public void getInfernoGeom(List<InfernoGeom> igs) {
    if (isThin()) {
      igs.add(new InfernoGeom(this, d_room2 == null ? InfernoType.EXIT_DOOR : InfernoType.INTERNAL_DOOR,
          d_geom.p1, d_geom.p2));
      return;
    }
    final Point3d[] c = d_geom.corners();
    igs.add(new InfernoGeom(this, InfernoType.FLOOR, Arrays.<Point3d[]>asList(c)));
    igs.add(new InfernoGeom(this, sideType(-1), c[0], c[1]));
    igs.add(new InfernoGeom(this, sideType(1), c[2], c[3]));
  }

  /** INTERNAL_DOOR if one of the door's rooms lies beyond the given side (-1 right, 1 left). */
  private InfernoType sideType(int side) {
    final Point3d p = d_geom.beside(side * (d_geom.depth * 0.5 + SIDE_STEP));
    for (IEgressOccupiable r : getConnectedComps()) {
      if (r != null && r.isWalkable(p)) {
        return InfernoType.INTERNAL_DOOR;
      }
    }
    return InfernoType.EXIT_DOOR;
  }

  ///////////////////////// Topology: the door holds its rooms ////////////////////////

  @SuppressWarnings("unchecked")
  @Override
  public Class<? extends IEgressObj>[] getTopoTypes() {
    return new Class[] { IEgressOccupiable.class };
  }

  @Override
  public Collection<? extends IEgressObj> getConnections() {
    final List<IEgressObj> rooms = new ArrayList<>(2);
    for (IEgressOccupiable r : getConnectedComps()) {
      if (r != null) {
        rooms.add(r);
      }
    }
    return rooms;
  }

  @Override
  public boolean hasOpenSpots(Class<? extends IEgressObj> objType) {
    return d_room1 == null || d_room2 == null;
  }

  @Override
  public void connectTo(IEgressObj obj) {
    if (obj == d_room1 || obj == d_room2 || !(obj instanceof IEgressOccupiable)) {
      return;
    }
    if (d_room1 == null) {
      d_room1 = (IEgressOccupiable) obj;
    } else if (d_room2 == null) {
      d_room2 = (IEgressOccupiable) obj;
    } else {
      return;
    }
    changedEvt(MerlinData.CONNECTION);
  }

  @Override
  public void disconnectFrom(IEgressObj obj) {
    if (obj == d_room2) {
      d_room2 = null;
    } else if (obj == d_room1) {
      d_room1 = d_room2;
      d_room2 = null;
    } else {
      return;
    }
    changedEvt(MerlinData.CONNECTION);
  }

  /**
   * Joins the door to the rooms on its two sides (the outside makes it an exit); false when no
   * room touches it.
   */
  @Override
  public boolean updateTopo() {
    final MerlinData md = (MerlinData) getDomain();
    final double off = d_geom.depth * 0.5 + SIDE_STEP;
    final IEgressOccupiable left = md == null ? null : roomAt(md, d_geom.beside(off));
    final IEgressOccupiable right = md == null ? null : roomAt(md, d_geom.beside(-off));
    final IEgressOccupiable room1 = left != null ? left : right;
    final IEgressOccupiable room2 = left != null ? right : null;
    if (room1 != d_room1 || room2 != d_room2) {
      d_room1 = room1;
      d_room2 = room2;
      changedEvt(MerlinData.CONNECTION);
    }
    return d_room1 != null;
  }

  private static IEgressOccupiable roomAt(MerlinData md, Point3d p) {
    for (IEgressOccupiable r : md.floors.getDeepMembers(IEgressOccupiable.class)) {
      if (r.isWalkable(p)) {
        return r;
      }
    }
    return null;
  }

  @Override
  public Point3d astarGetTestPoint() {
    return d_geom.beside(0);
  }

  @Override
  public Point3d astarGetSharedPt(IEgressObj obj) {
    return d_geom.beside(0);
  }

  ///////////////////////// Model membership, undo ////////////////////////

  /** A door added without rooms (or cut free of them) finds the rooms beside it. */
  @Override
  protected void addToDomain(MerlinData domain, IMerlinObj parent) {
    super.addToDomain(domain, parent);
    if (d_room1 == null) {
      updateTopo();
    }
  }

  @Override
  public void restoreFrom(Object obj) {
    final EgressDoor dup = (EgressDoor) obj;
    pauseUpdates();
    setName(dup.getName());
    setVisible(dup.isVisible());
    d_geom = dup.d_geom;
    d_room1 = dup.d_room1;
    d_room2 = dup.d_room2;
    d_state = dup.d_state;
    d_direction = dup.d_direction;
    changedEvt(MerlinData.CONNECTION);
    resumeUpdates();
  }

  ///////////////////////// Finding doors ////////////////////////

  /** What a door search found. */
  public static class SearchResult {
    public final EgressDoor door;

    public SearchResult(EgressDoor door) {
      this.door = door;
    }
  }

  /**
   * The door at the room edge nearest pt (within half the max width): as wide as fits the edge (or
   * the stretch of it facing the room across), up to maxWidth, centred on pt where it can be; null
   * when no edge is near or less than minWidth fits. Across the edge lies another room (an internal
   * door), a gap of minDepth to maxDepth to a facing edge (a thick door filling it, unless
   * thinOnly), or nothing (an exit); forceAsExit always makes an exit.
   */
  public static SearchResult findDoor(MerlinData data, Point3d pt, String name, boolean forceAsExit,
      double minWidth, double maxWidth, double minDepth, double maxDepth, double maxEdgeAngle,
      boolean thinOnly) {
    final DoorSearch s = new DoorSearch(data, pt, null, maxWidth * 0.5, maxEdgeAngle);
    if (s.room == null) {
      return null;
    }
    s.across(forceAsExit, minDepth, thinOnly ? 0 : maxDepth, maxEdgeAngle);
    final double at = RoomUtil.along(s.a, s.b, s.foot);
    final double width = Math.min(maxWidth, s.hi - s.lo);
    if (width < minWidth) {
      return null;
    }
    final double start = Math.max(s.lo, Math.min(s.hi - width, at - width * 0.5));
    return s.result(name, start, start + width);
  }

  /**
   * The door along the segment p1-p2 on the room edge nearest its middle (within tol, turned at
   * most maxEdgeAngle from it), the rest as the other form; null when no such edge is near.
   */
  public static SearchResult findDoor(MerlinData data, Point3d p1, Point3d p2, String name,
      boolean forceAsExit, double maxEdgeAngle, double tol, boolean thinOnly) {
    final Point3d mid = new Point3d();
    mid.interpolate(p1, p2, 0.5);
    final Vector2d dir = new Vector2d(p2.x - p1.x, p2.y - p1.y);
    final DoorSearch s = new DoorSearch(data, mid, dir, tol, maxEdgeAngle);
    if (s.room == null) {
      return null;
    }
    s.across(forceAsExit, 0, thinOnly ? 0 : tol, maxEdgeAngle);
    final double t1 = RoomUtil.along(s.a, s.b, new Point2d(p1.x, p1.y));
    final double t2 = RoomUtil.along(s.a, s.b, new Point2d(p2.x, p2.y));
    final double lo = Math.max(s.lo, Math.min(t1, t2));
    final double hi = Math.min(s.hi, Math.max(t1, t2));
    return hi - lo > RoomUtil.TOL ? s.result(name, lo, hi) : null;
  }

  /** Rooms, doors and edges closer than this (m) touch. */
  private static final double NEAR = 1e-3;

  /** The search from one point: the nearest room edge a-b and what lies across it. */
  private static class DoorSearch {
    final MerlinData data;
    final double z;
    EgressRoom room;
    Point2d a, b, foot;
    /** out of room, across a-b */
    Vector2d out;
    /** the room across, how far, and its edge facing a-b */
    EgressRoom other;
    double depth;
    Point2d fc, fd;
    /** the usable stretch of a-b, as distances from a */
    double lo, hi;

    /** The nearest edge within tol of pt (turned at most maxAngle from dir, if given). */
    DoorSearch(MerlinData data, Point3d pt, Vector2d dir, double tol, double maxAngle) {
      this.data = data;
      final Point2d p = new Point2d(pt.x, pt.y);
      double best = tol;
      for (EgressRoom r : rooms(data, pt)) {
        for (Point2d[] edge : edges(r)) {
          final double d = RoomUtil.segDistance(edge[0], edge[1], p);
          if (d <= best && (dir == null || angle(edge[0], edge[1], dir) <= maxAngle)) {
            best = d;
            room = r;
            a = edge[0];
            b = edge[1];
          }
        }
      }
      if (room == null) {
        z = pt.z;
        return;
      }
      z = -room.getPlane().d;
      foot = RoomUtil.closest(a, b, p);
      out = new Vector2d(a.y - b.y, b.x - a.x);
      out.normalize();
      if (room.isWalkable(at(foot, out, SIDE_STEP))) {
        out.negate();
      }
      lo = 0;
      hi = a.distance(b);
    }

    /** The angle between a-b and dir as lines (0..pi/2). */
    static double angle(Point2d a, Point2d b, Vector2d dir) {
      final double ang = new Vector2d(b.x - a.x, b.y - a.y).angle(dir);
      return Math.min(ang, Math.PI - ang);
    }

    Point3d at(Point2d p, Vector2d v, double dist) {
      return new Point3d(p.x + v.x * dist, p.y + v.y * dist, z);
    }

    /**
     * Finds the nearest room edge out across a-b from the foot: touching (a thin door) or, turned at
     * most maxEdgeAngle, minDepth to maxDepth away (a thick one); narrows lo-hi to the stretch of
     * a-b it faces.
     */
    void across(boolean forceAsExit, double minDepth, double maxDepth, double maxEdgeAngle) {
      if (forceAsExit) {
        return;
      }
      final Vector2d along = new Vector2d(b.x - a.x, b.y - a.y);
      for (EgressRoom r : rooms(data, at(foot, out, 0))) {
        for (Point2d[] edge : edges(r)) {
          final double gap = hit(edge[0], edge[1]);
          final boolean touches = gap <= NEAR && r != room;
          final boolean faces = gap > NEAR && gap >= minDepth && gap <= maxDepth;
          if ((touches || faces) && angle(edge[0], edge[1], along) <= maxEdgeAngle
              && (other == null || gap < depth)) {
            other = r;
            depth = gap;
            fc = edge[0];
            fd = edge[1];
          }
        }
      }
      if (other == null) {
        return;
      }
      if (depth <= NEAR) {
        depth = 0;
      }
      final double tc = RoomUtil.along(a, b, fc);
      final double td = RoomUtil.along(a, b, fd);
      lo = Math.max(0, Math.min(tc, td));
      hi = Math.min(a.distance(b), Math.max(tc, td));
    }

    /** How far along out from the foot the segment c-d lies; infinity if the ray misses it. */
    double hit(Point2d c, Point2d d) {
      final double ex = d.x - c.x;
      final double ey = d.y - c.y;
      final double den = out.x * ey - out.y * ex;
      if (Math.abs(den) < 1e-12) {
        // parallel: touching only if c-d lies on a-b over the foot
        final boolean on = RoomUtil.lineDistance(a, b, c) <= NEAR && RoomUtil.lineDistance(a, b, d) <= NEAR
            && RoomUtil.segDistance(c, d, foot) <= NEAR;
        return on ? 0 : Double.POSITIVE_INFINITY;
      }
      final double t = ((c.x - foot.x) * ey - (c.y - foot.y) * ex) / den;
      final double u = ((c.x - foot.x) * out.y - (c.y - foot.y) * out.x) / den;
      return t >= -NEAR && u >= 0 && u <= 1 ? Math.max(0, t) : Double.POSITIVE_INFINITY;
    }

    SearchResult result(String name, double from, double to) {
      final double len = a.distance(b);
      final Vector2d along = new Vector2d(b.x - a.x, b.y - a.y);
      along.scale(1 / len);
      final Point2d s = new Point2d(a.x + along.x * from, a.y + along.y * from);
      final Point2d e = new Point2d(a.x + along.x * to, a.y + along.y * to);
      final Point3d p1 = at(s, out, depth * 0.5);
      final Point3d p2 = at(e, out, depth * 0.5);
      return new SearchResult(new EgressDoor(name, new DoorGeom(p1, p2, depth), room, other));
    }
  }

  /** The edges of the room's outline seen from above, each {start, end}. */
  private static List<Point2d[]> edges(EgressRoom r) {
    final List<Point2d[]> edges = new ArrayList<>();
    for (Point2d[] loop : RoomUtil.loops(r.getPlanArea())) {
      for (int i = 0; i < loop.length; ++i) {
        edges.add(new Point2d[] { loop[i], loop[(i + 1) % loop.length] });
      }
    }
    return edges;
  }

  /** The rooms at the height of p. */
  private static List<EgressRoom> rooms(MerlinData data, Point3d p) {
    final List<EgressRoom> found = new ArrayList<>();
    for (EgressRoom r : data.floors.getDeepMembers(EgressRoom.class)) {
      if (Math.abs(r.getPlane().distance(p)) <= NEAR) {
        found.add(r);
      }
    }
    return found;
  }
}
