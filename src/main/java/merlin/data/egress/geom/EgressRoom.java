package merlin.data.egress.geom;

import java.awt.Color;
import java.awt.geom.Area;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;

import merlin.data.IMerlinObj;
import merlin.data.MerlinData;
import merlin.data.egress.IEgressObj;
import merlin.geom.Geometry;
import merlin.io.inferno.InfernoGeom;
import merlin.io.inferno.InfernoType;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.AABoxTest;
import thunderheadeng.geometry.Plane3d;
import thunderheadeng.geometry.Util;
import thunderheadeng.geometry.nmt.Model;
import thunderheadeng.geometry.objs.node.GeomNodeUtil;
import thunderheadeng.geometry.objs.node.IGeomNode;
import thunderheadeng.geometry.search.Containment;
import thunderheadeng.units.UnitDouble;

/**
 * A room: a flat walkable area whose outline (outer boundaries and holes) is held as the faces of an
 * nmt.Model on a horizontal plane. Its doors hold the connections to it.
 */
public class EgressRoom extends AEgressComp implements IEgressOccupiable {
  static final long serialVersionUID = 1L;

  /** How far (m) above or below the floor a point may be and still stand in the room. */
  private static final double STAND_TOL = 0.05;

  private Model d_model;
  private Color d_color = Color.LIGHT_GRAY;
  private float d_opacity = 1f;
  private SpeedModifier d_speedModifier;

  /** d_model seen from above, on getPlane() */
  private transient Area d_area;

  public EgressRoom(String name, Model model) {
    super(name);
    RoomUtil.ensureProperFaceOrient(model);
    d_model = model;
  }

  private void setModel(Model m) {
    final AABox old = getBounds();
    d_model = m;
    d_area = null;
    geomChanged();
    if (getDomain() != null) {
      updateDoors((MerlinData) getDomain(), old.add(getBounds()));
    }
  }

  /** The doors in box find their rooms again (this room came, went or changed there). */
  private static void updateDoors(MerlinData md, AABox box) {
    final AABoxTest near = new AABoxTest(box, RoomUtil.TOL);
    for (EgressDoor d : md.floors.getDeepMembers(EgressDoor.class)) {
      if (near.test(d.getBounds()) != Containment.OUTSIDE) {
        d.updateTopo();
      }
    }
  }

  ///////////////////////// Plan ////////////////////////

  /** The floor plane, facing up. */
  public Plane3d getPlane() {
    return RoomUtil.planeOf(d_model);
  }

  /** The outline seen from above, in the coordinates of plane. */
  public Area getPlanArea(Plane3d plane) {
    return RoomUtil.toArea(d_model, plane);
  }

  /** The outline seen from above, on getPlane() (a copy). */
  public Area getPlanArea() {
    return new Area(area());
  }

  /** The closed loops of the outline, in world coordinates. */
  public List<Point3d[]> getLoops() {
    return RoomUtil.toWorld(RoomUtil.loops(area()), Util.getLocalToWorldXform(getPlane()));
  }

  private Area area() {
    if (d_area == null) {
      d_area = getPlanArea(getPlane());
    }
    return d_area;
  }

  /** p in the coordinates of the floor plane. */
  private Point2d toPlan(Point3d p) {
    final Point3d q = new Point3d(p);
    Util.getWorldToLocalXform(getPlane()).transform(q);
    return new Point2d(q.x, q.y);
  }

  @Override
  public UnitDouble getArea() {
    return new UnitDouble(RoomUtil.area(area()), Geometry.AREA_UNIT);
  }

  @Override
  public AABox getBounds() {
    return RoomUtil.bounds(getLoops());
  }

  @Override
  public boolean isWalkable(Point3d p) {
    final Point2d q = toPlan(p);
    return Math.abs(getPlane().distance(p)) <= STAND_TOL && area().contains(q.x, q.y);
  }

  @Override
  public double getWallDistance(Point3d p) {
    return RoomUtil.edgeDistance(RoomUtil.loops(area()), toPlan(p));
  }

  ///////////////////////// Boolean work ////////////////////////

  /** Rooms can be cut and merged. */
  public boolean getModificationsAllowed() {
    return true;
  }

  /** Cuts other's outline out of this room; false if it lies on another plane or they do not overlap. */
  public boolean sub(EgressRoom other, boolean cleanup) {
    if (onOtherPlane(other)) {
      return false;
    }
    final Area cut = other.getPlanArea(getPlane());
    final Area common = getPlanArea();
    common.intersect(cut);
    if (RoomUtil.area(common) <= RoomUtil.TOL) {
      return false;
    }
    final Area a = getPlanArea();
    a.subtract(cut);
    setArea(a, cleanup);
    return true;
  }

  /** Joins other's outline to this room; false if they neither touch nor overlap. */
  public boolean add(EgressRoom other, boolean cleanup) {
    if (onOtherPlane(other)) {
      return false;
    }
    final Area join = other.getPlanArea(getPlane());
    final Area common = getPlanArea();
    common.intersect(join);
    if (RoomUtil.area(common) <= RoomUtil.TOL && !RoomUtil.shareEdge(area(), join)) {
      return false;
    }
    final Area a = getPlanArea();
    a.add(join);
    setArea(a, cleanup);
    return true;
  }

  private boolean onOtherPlane(EgressRoom other) {
    return Math.abs(getPlane().d - other.getPlane().d) > RoomUtil.TOL;
  }

  private void setArea(Area a, boolean cleanup) {
    setModel(RoomUtil.toModel(RoomUtil.loops(a), getPlane()));
    if (cleanup) {
      cleanupModel();
    }
  }

  /**
   * One room per separate piece of the outline (this room's copies, each with one piece); just
   * this room when it is in one piece.
   */
  public List<EgressRoom> separate() {
    final List<Area> pieces = RoomUtil.pieces(area());
    if (pieces.size() <= 1) {
      return Arrays.asList(this);
    }
    final List<EgressRoom> rooms = new ArrayList<>(pieces.size());
    for (Area piece : pieces) {
      final EgressRoom r = clone();
      r.d_model = RoomUtil.toModel(RoomUtil.loops(piece), getPlane());
      rooms.add(r);
    }
    return rooms;
  }

  /** Drops the outline's vertices that lie on a straight run of edge. */
  public void cleanupModel() {
    final List<Point2d[]> loops = new ArrayList<>();
    for (Point2d[] loop : RoomUtil.loops(area())) {
      loops.add(RoomUtil.dropCollinear(loop));
    }
    setModel(RoomUtil.toModel(loops, getPlane()));
  }

  ///////////////////////// Display ////////////////////////

  @Override
  public Color getColor() {
    return d_color;
  }

  @Override
  public void setColor(Color color) {
    d_color = color;
    changedEvt();
  }

  @Override
  public float getOpacity() {
    return d_opacity;
  }

  @Override
  public void setOpacity(float opacity) {
    d_opacity = opacity;
    changedEvt();
  }

  @Override
  public boolean getOccupantsAllowed() {
    return true;
  }

  @Override
  public Object getProperty(Object prop) {
    return prop == SPEED_MODIFIER ? d_speedModifier : super.getProperty(prop);
  }

  @Override
  public <T> void setProperty(Object prop, T val) {
    if (prop == SPEED_MODIFIER) {
      d_speedModifier = (SpeedModifier) val;
      changedEvt(prop);
    } else {
      super.setProperty(prop, val);
    }
  }

  ///////////////////////// Geometry source ////////////////////////

  @Override
  public IGeomNode getGeom() {
    return GeomNodeUtil.newNode(d_model);
  }

  @Override
  public void setGeom(IGeomNode geom) {
    setModel(RoomUtil.modelOf(geom));
  }

  @Override
  public void getInfernoGeom(List<InfernoGeom> igs) {
    igs.add(new InfernoGeom(this, InfernoType.FLOOR, getLoops()));
  }

  ///////////////////////// Model membership, undo ////////////////////////

  @Override
  protected void addToDomain(MerlinData domain, IMerlinObj parent) {
    super.addToDomain(domain, parent);
    updateDoors(domain, getBounds());
  }

  @Override
  protected void removeFromDomain(MerlinData domain, IMerlinObj parent) {
    super.removeFromDomain(domain, parent);
    updateDoors(domain, getBounds());
  }

  @Override
  public EgressRoom clone() {
    final EgressRoom dup = (EgressRoom) super.clone();
    dup.d_model = d_model.clone();
    dup.d_area = null;
    return dup;
  }

  @Override
  public void restoreFrom(Object obj) {
    final EgressRoom dup = (EgressRoom) obj;
    pauseUpdates();
    setName(dup.getName());
    setColor(dup.d_color);
    setOpacity(dup.d_opacity);
    setVisible(dup.isVisible());
    d_speedModifier = dup.d_speedModifier;
    setModel(dup.d_model.clone());
    resumeUpdates();
  }

  ///////////////////////// Topology: the doors hold it ////////////////////////

  @SuppressWarnings("unchecked")
  @Override
  public Class<? extends IEgressObj>[] getTopoTypes() {
    return new Class[] { IEgressConnector.class };
  }

  /** The doors joined to this room. */
  @Override
  public Collection<? extends IEgressObj> getConnections() {
    final List<IEgressConnector> doors = new ArrayList<>();
    final MerlinData md = (MerlinData) getDomain();
    if (md != null) {
      for (IEgressConnector c : md.floors.getDeepMembers(IEgressConnector.class)) {
        if (Arrays.asList(c.getConnectedComps()).contains(this)) {
          doors.add(c);
        }
      }
    }
    return doors;
  }

  @Override
  public boolean hasOpenSpots(Class<? extends IEgressObj> objType) {
    return true;
  }

  @Override
  public void connectTo(IEgressObj obj) {
    obj.connectTo(this);
  }

  @Override
  public void disconnectFrom(IEgressObj obj) {
    obj.disconnectFrom(this);
  }

  /** A room cut down to nothing no longer exists. */
  @Override
  public boolean updateTopo() {
    return !area().isEmpty();
  }

  @Override
  public Point3d astarGetTestPoint() {
    final Point2d p = RoomUtil.interiorPoint(area());
    final Point3d q = new Point3d(p.x, p.y, 0);
    Util.getLocalToWorldXform(getPlane()).transform(q);
    return q;
  }

  @Override
  public Point3d astarProject(IEgressObj obj, Point3d pt) {
    final Point3d q = new Point3d(pt);
    q.z -= getPlane().distance(pt);
    return q;
  }

  @Override
  public Point3d astarGetSharedPt(IEgressObj obj) {
    return obj instanceof IEgressConnector ? obj.astarGetTestPoint() : astarGetTestPoint();
  }
}
