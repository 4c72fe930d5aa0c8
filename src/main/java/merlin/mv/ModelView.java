/*
 * Draws the model as a top-down plan and routes user input. World coordinates map to pixels
 * through d_scale and the centre point (d_cx, d_cy), which panning, wheel zooming and resetView
 * change. objects() gives one bottom-to-top order that painting, fitting and picking all share.
 * Each of these reads the model between beginRead and endRead. One tool at a time gets the mouse
 * and keys through setTool; point picking swaps in a PickTool and remembers the tool to restore.
 * Model events trigger a repaint, and the reset event refits the view.
 */
package merlin.mv;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;

import merlin.Intl;
import merlin.builders.DoorBuilder;
import merlin.builders.MeasurementRegionBuilder;
import merlin.builders.PolyBuilder;
import merlin.builders.RectBuilder;
import merlin.builders.RoomGeomBuilder;
import merlin.builders.RoomGeomBuilder.BooleanOp;
import merlin.builders.WorkingPlane;
import merlin.data.ImportedGeom;
import merlin.data.MeasurementRegionObj;
import merlin.data.MerlinData;
import merlin.data.egress.agents.EgressAgent;
import merlin.data.egress.geom.EgressDoor;
import merlin.data.egress.geom.EgressRoom;
import merlin.geom.Geometry;
import merlin.geom.IMerlinGeomSrc;
import merlin.mv.tools.ATool;
import merlin.mv.tools.DoorTool;
import merlin.mv.tools.PickTool;
import merlin.mv.tools.SelectTool;
import merlin.mv.tools.ShapeTool;
import merlin.mv.tools.ZPickListener;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.Plane3d;
import thunderheadeng.geometry.objs.Mesh;
import thunderheadeng.scene3d.geom.DisplayGeom;
import thunderheadeng.units.UnitPoint3D;
import thunderheadeng.util.Events;
import thunderheadeng.util.IEventObserver;
import thunderheadeng.util.IResponder;

/**
 * The model shown as a top-down plan drawn with Java2D: rooms filled, doors as thick segments, occupants as dots,
 * measurement regions and imported geometry outlined, the selection highlighted. The mouse goes to the current tool
 * (selection, the drawing tools, point picking); the wheel zooms and a right or middle drag pans.
 */
public class ModelView extends JPanel implements IEventObserver {
  /** Event "what": fit the view to the model. */
  public static final Object EVT_RESET_CAMERAS = "ModelView.EVT_RESET_CAMERAS";

  /**
   * Colour used for any selected object, in place of its usual colour.
   */
  private static final Color SELECTED = new Color(255, 140, 0);
  /**
   * Radius in metres of an occupant's dot, giving a 0.5 m circle that draw() never shrinks below 6
   * pixels.
   */
  private static final double AGENT_RADIUS = 0.25;
  /**
   * Pick tolerance in screen pixels; pick() divides it by the scale, so at 20 px/m it is 0.25 m.
   */
  private static final int PICK_PIXELS = 5;

  private MerlinData d_data;
  private final WorkingPlane d_plane = new WorkingPlane();
  /** pixels per metre, and the world point at the centre of the view */
  private double d_scale = 20;
  /**
   * Panning and zooming move this point, the world point shown at the panel's centre.
   */
  private double d_cx = 0, d_cy = 0;
  private ATool d_tool;
  /**
   * The tool to restore when point picking ends; null whenever no picking is in progress.
   */
  private ATool d_toolBeforePicking;
  /**
   * Null until createToolBar runs; setData only syncs the button once it exists.
   */
  private JToggleButton d_selectBtn;
  /** fitted to the model since first shown */
  private boolean d_fitted = false;

  /**
   * Answers a builder's question with a modal option dialog, using prompt as the title. Closing
   * the dialog gives index -1, which becomes null.
   */
  private final IResponder<String> d_responder = (prompt, msg, def, options) -> {
    int i = JOptionPane.showOptionDialog(this, msg, prompt, JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE,
                                         null, options, def);
    return i < 0 ? null : options[i];
  };

  public ModelView(MerlinData data) {
    setBackground(Color.WHITE);
    setFocusable(true);
    // These listeners are added apart from the tool's, so panning and zooming work whatever tool
    // is current. Left-button drags are left to the tool.
    MouseAdapter nav = new MouseAdapter() {
      private Point d_last;

      @Override
      public void mousePressed(MouseEvent e) {
        // Takes focus so the current tool, which is also a key listener, gets the keyboard.
        requestFocusInWindow();
        d_last = e.getPoint();
      }

      @Override
      public void mouseDragged(MouseEvent e) {
        if (!SwingUtilities.isLeftMouseButton(e)) {
          // Pixels divided by the scale give metres; y is added because screen y points down.
          // Dragging 40 px right at 20 px/m moves the centre 2 m left, so the model follows the
          // mouse.
          d_cx -= (e.getX() - d_last.x) / d_scale;
          d_cy += (e.getY() - d_last.y) / d_scale;
          d_last = e.getPoint();
          repaint();
        }
      }

      @Override
      public void mouseWheelMoved(MouseWheelEvent e) {
        Point2d before = toWorld(e.getPoint());
        // One notch up (rotation -1) multiplies the scale by 1.1; one notch down divides it by
        // 1.1.
        d_scale *= Math.pow(1.1, -e.getPreciseWheelRotation());
        Point2d after = toWorld(e.getPoint());
        // Moves the centre by how far the world point under the cursor drifted, so that point
        // stays under the cursor while zooming.
        d_cx += before.x - after.x;
        d_cy += before.y - after.y;
        repaint();
      }
    };
    addMouseListener(nav);
    addMouseMotionListener(nav);
    addMouseWheelListener(nav);
    addComponentListener(new ComponentAdapter() {
      @Override
      public void componentResized(ComponentEvent e) {
        // The view is fitted at the first resize only, because before layout its width and height
        // are 0. Later resizes keep the user's scale and centre.
        if (!d_fitted) {
          d_fitted = true;
          resetView();
        }
      }
    });
    setData(data);
  }

  /** Shows another model (File > New, Open): the select tool is made current and the view fits the model. */
  public void setData(MerlinData data) {
    if (d_data != null) {
      // Detaches from the previous model so its events stop repainting this view.
      d_data.getEvents().removeObserver(this);
    }
    d_data = data;
    d_data.getEvents().addObserver(this);
    d_plane.setZLoc(data.floors.getActive().getWorkingZ());
    // Drops any pending restore, so a tool from the previous model can't come back when picking
    // ends.
    d_toolBeforePicking = null;
    setTool(new SelectTool(this));
    if (d_selectBtn != null) {
      d_selectBtn.setSelected(true);
    }
    resetView();
  }

  public MerlinData getData() {
    return d_data;
  }

  public WorkingPlane getWorkingPlane() {
    return d_plane;
  }

  /** Makes tool take the mouse and keys (the last tool is dropped). */
  public void setTool(ATool tool) {
    // The old tool's listeners are removed and deactivate is called before the new tool is
    // installed, so only one tool receives events.
    if (d_tool != null) {
      removeMouseListener(d_tool);
      removeMouseMotionListener(d_tool);
      removeKeyListener(d_tool);
      d_tool.deactivate();
    }
    d_tool = tool;
    addMouseListener(tool);
    addMouseMotionListener(tool);
    addKeyListener(tool);
    repaint();
  }

  /** Clicks on objects tell listener the object and the point until stopChoosingPoints. */
  public void startChoosingPoints(ZPickListener listener) {
    // If picking is already in progress, the original tool is kept instead of the current
    // PickTool, so a later stopChoosingPoints still returns to it.
    ATool before = d_toolBeforePicking != null ? d_toolBeforePicking : d_tool;
    setTool(new PickTool(this, listener));
    // This is set after setTool, which leaves the field alone, so the value survives the tool
    // switch.
    d_toolBeforePicking = before;
  }

  public void stopChoosingPoints() {
    // Does nothing when not picking.
    if (d_toolBeforePicking != null) {
      ATool before = d_toolBeforePicking;
      d_toolBeforePicking = null;
      setTool(before);
    }
  }

  /**
   * The tool bar of the view's tools: select, polygon and rectangle room, polygon and rectangle subtract, door,
   * two point door and measurement region.
   */
  public JToolBar createToolBar() {
    JToolBar bar = new JToolBar();
    ButtonGroup group = new ButtonGroup();
    d_selectBtn = addTool(bar, group, Intl.intl("Select"), () -> new SelectTool(this));
    d_selectBtn.setSelected(true);
    // The supplier runs at each press, so every press makes a new tool and builder bound to the
    // model current at that moment.
    addTool(bar, group, Intl.intl("Room"), () -> new ShapeTool(this, new PolyBuilder(d_data, d_plane, room(BooleanOp.ADD))));
    addTool(bar, group, Intl.intl("Rectangle Room"),
            () -> new ShapeTool(this, new RectBuilder(d_data, d_plane, room(BooleanOp.ADD))));
    addTool(bar, group, Intl.intl("Subtract"),
            () -> new ShapeTool(this, new PolyBuilder(d_data, d_plane, room(BooleanOp.SUBTRACT))));
    addTool(bar, group, Intl.intl("Rectangle Subtract"),
            () -> new ShapeTool(this, new RectBuilder(d_data, d_plane, room(BooleanOp.SUBTRACT))));
    addTool(bar, group, Intl.intl("Door"), () -> new DoorTool(this, new DoorBuilder(d_data), false));
    addTool(bar, group, Intl.intl("Two-Point Door"), () -> new DoorTool(this, new DoorBuilder(d_data), true));
    addTool(bar, group, Intl.intl("Measurement Region"),
            () -> new ShapeTool(this, new RectBuilder(d_data, d_plane, new MeasurementRegionBuilder())));
    return bar;
  }

  private RoomGeomBuilder room(BooleanOp op) {
    return new RoomGeomBuilder(op, d_responder);
  }

  private JToggleButton addTool(JToolBar bar, ButtonGroup group, String name, Supplier<ATool> tool) {
    JToggleButton b = new JToggleButton(name);
    // Not focusable, so pressing a button leaves keyboard focus on the view.
    b.setFocusable(false);
    b.addActionListener(e -> {
      // Choosing a tool from the bar ends any picking without restoring the earlier tool.
      d_toolBeforePicking = null;
      setTool(tool.get());
    });
    group.add(b);
    bar.add(b);
    return b;
  }


  @Override
  public void update(Events events) {
    for (Set<Object> whats : events.getChanged().values()) {
      for (Object what : whats) {
        // A what may be a single tag or an Object[] of tags; e.g. {X, EVT_RESET_CAMERAS} matches.
        // The refit is queued on the event thread, and any event repaints.
        if (Arrays.asList(what instanceof Object[] ? (Object[]) what : new Object[] { what }).contains(EVT_RESET_CAMERAS)) {
          SwingUtilities.invokeLater(this::resetView);
        }
      }
    }
    repaint();
  }

  /** Fits the view to the whole model. */
  public void resetView() {
    AABox box = new AABox();
    d_data.beginRead();
    try {
      for (Object obj : objects()) {
        AABox b = bounds(obj);
        // Objects with null or invalid bounds, such as an empty room, add nothing to the fit.
        if (b != null && b.isValid()) {
          box.add(b);
        }
      }
    } finally {
      d_data.endRead();
    }
    // A floor of 200 px stands in for a panel that has not been laid out yet.
    double w = Math.max(getWidth(), 200), h = Math.max(getHeight(), 200);
    if (!box.isValid()) {
      // With nothing to fit, the view shows a 20 m square around the origin.
      box.set(-10, -10, 0, 10, 10, 0);
    }
    d_cx = (box.getMinX() + box.getMaxX()) / 2;
    d_cy = (box.getMinY() + box.getMaxY()) / 2;
    double sx = box.getMaxX() - box.getMinX(), sy = box.getMaxY() - box.getMinY();
    // Uses 90% of the tighter axis fit, with extents under 1 m counted as 1 m. For an 800x600 view
    // and a 40x10 m model, min(800/40, 600/10) = 20, so the scale is 18 px/m.
    d_scale = 0.9 * Math.min(w / Math.max(sx, 1), h / Math.max(sy, 1));
    repaint();
  }


  /** World (metres, y up) to screen (pixels, y down). */
  public AffineTransform getWorldToScreen() {
    // The steps apply to a point in reverse order: subtract the centre, scale with y flipped, then
    // move to the panel centre. With scale 20, centre (5,5) and a 400x300 panel, world (6,5) goes
    // to (1,0), then (20,0), then (220,150).
    AffineTransform t = new AffineTransform();
    t.translate(getWidth() / 2.0, getHeight() / 2.0);
    t.scale(d_scale, -d_scale);
    t.translate(-d_cx, -d_cy);
    return t;
  }

  public Point2d toWorld(Point p) {
    try {
      Point2D w = getWorldToScreen().inverseTransform(p, null);
      return new Point2d(w.getX(), w.getY());
    } catch (NoninvertibleTransformException e) {
      // The transform can only be singular if d_scale is 0, which the zoom and fit never produce
      // from positive sizes.
      throw new IllegalStateException(e);
    }
  }

  public Shape toScreen(Shape worldShape) {
    return getWorldToScreen().createTransformedShape(worldShape);
  }

  public Point2D toScreen(Point2d p) {
    return getWorldToScreen().transform(new Point2D.Double(p.x, p.y), null);
  }


  /** What is drawn, bottom first: imported geometry, rooms, other components, doors, regions, occupants. */
  private List<Object> objects() {
    List<Object> objs = new ArrayList<>();
    objs.addAll(d_data.sceneGeom.getDeepMembers(IMerlinGeomSrc.class));
    objs.addAll(d_data.floors.getDeepMembers(EgressRoom.class));
    // Other floor components are added here with rooms and doors excluded, so each room and door
    // appears only once, at its own level.
    for (IMerlinGeomSrc c : d_data.floors.getDeepMembers(IMerlinGeomSrc.class)) {
      if (!(c instanceof EgressRoom) && !(c instanceof EgressDoor)) {
        objs.add(c);
      }
    }
    objs.addAll(d_data.floors.getDeepMembers(EgressDoor.class));
    objs.addAll(d_data.regions.getDeepMembers(MeasurementRegionObj.class));
    objs.addAll(d_data.agents.getDeepMembers(EgressAgent.class));
    return objs;
  }

  /**
   * Occupants give a point box, regions their box, other geometry sources their bounds; any other
   * object gives null.
   */
  private static AABox bounds(Object obj) {
    if (obj instanceof MeasurementRegionObj) {
      return ((MeasurementRegionObj) obj).getBox();
    }
    if (obj instanceof EgressAgent) {
      return new AABox().add(((EgressAgent) obj).getLocation());
    }
    return obj instanceof IMerlinGeomSrc ? ((IMerlinGeomSrc) obj).getBounds() : null;
  }

  /** The door's segment across its opening, in world x, y. */
  public static Line2D doorSegment(EgressDoor door) {
    Point3d[] ends = door.getEndPoints();
    return new Line2D.Double(ends[0].x, ends[0].y, ends[1].x, ends[1].y);
  }

  /**
   * pts must hold at least one point; an open polyline is used for mesh lines, a closed one
   * otherwise.
   */
  private static void addPoly(Path2D path, boolean close, Point3d... pts) {
    path.moveTo(pts[0].x, pts[0].y);
    for (int i = 1; i < pts.length; i++) {
      path.lineTo(pts[i].x, pts[i].y);
    }
    if (close) {
      path.closePath();
    }
  }

  private static Shape roomShape(EgressRoom room) {
    // Even-odd filling makes inner loops cut holes whatever their orientation or order.
    Path2D.Double path = new Path2D.Double(Path2D.WIND_EVEN_ODD);
    for (Point3d[] loop : room.getLoops()) {
      addPoly(path, true, loop);
    }
    return path;
  }

  /** The edges of the lines, triangles and quads of geom seen from above. */
  private static Shape meshOutline(DisplayGeom geom) {
    Path2D.Double path = new Path2D.Double();
    for (DisplayGeom.Prim prim : geom.getPrims()) {
      Mesh m = prim.mesh;
      // LINES give 2 indices per primitive, TRIANGLES 3, and any other type is read as quads of 4.
      // Trailing indices that don't fill a whole primitive are skipped.
      int n = m.primtype == Mesh.LINES ? 2 : m.primtype == Mesh.TRIANGLES ? 3 : 4;
      for (int i = 0; i + n <= m.indices.length; i += n) {
        Point3d[] v = new Point3d[n];
        for (int j = 0; j < n; j++) {
          v[j] = m.vertices[m.indices[i + j]];
        }
        addPoly(path, n > 2, v);
      }
    }
    return path;
  }

  /** The object's outline in world x, y (a door's is its segment, an occupant's a dot). */
  private static Shape shape(Object obj) {
    if (obj instanceof ImportedGeom) {
      return meshOutline((DisplayGeom) ((ImportedGeom) obj).getGeom().flatten().getLocalGeom());
    }
    if (obj instanceof EgressRoom) {
      return roomShape((EgressRoom) obj);
    }
    if (obj instanceof EgressDoor) {
      return doorSegment((EgressDoor) obj);
    }
    if (obj instanceof EgressAgent) {
      Point3d p = ((EgressAgent) obj).getLocation();
      return new Ellipse2D.Double(p.x - AGENT_RADIUS, p.y - AGENT_RADIUS, 2 * AGENT_RADIUS, 2 * AGENT_RADIUS);
    }
    // Other components fall back to their bounding rectangle; null bounds mean the object is not
    // drawn or picked.
    AABox b = bounds(obj);
    return b == null || !b.isValid() ? null
        : new Rectangle2D.Double(b.getMinX(), b.getMinY(), b.getMaxX() - b.getMinX(), b.getMaxY() - b.getMinY());
  }

  /** The object under p (world), the one drawn on top first; null if none. */
  public Object pick(Point2d p) {
    double tol = PICK_PIXELS / d_scale;
    Rectangle2D near = new Rectangle2D.Double(p.x - tol, p.y - tol, 2 * tol, 2 * tol);
    d_data.beginRead();
    try {
      List<Object> objs = objects();
      // Walks from the top of the draw order down, so what is drawn last is picked first.
      for (int i = objs.size() - 1; i >= 0; i--) {
        Shape s = shape(objs.get(i));
        // Door segments and imported outlines count when they cross the tolerance square. Filled
        // shapes (rooms, occupants, regions, boxes) need the point itself inside.
        if (s != null && (s instanceof Line2D || objs.get(i) instanceof ImportedGeom ? s.intersects(near)
                          : s.contains(p.x, p.y))) {
          return objs.get(i);
        }
      }
      return null;
    } finally {
      d_data.endRead();
    }
  }

  /** The point of src at p: on a room's floor, else on the top of its bounds. */
  public UnitPoint3D pointOn(IMerlinGeomSrc src, Point2d p) {
    double z;
    d_data.beginRead();
    try {
      if (src instanceof EgressRoom) {
        Plane3d pl = ((EgressRoom) src).getPlane();
        // Solves ax+by+cz+d=0 for z; for a floor at z=3 (a=b=0, c=1, d=-3) this gives 3.
        z = -(pl.a * p.x + pl.b * p.y + pl.d) / pl.c;
      } else {
        z = src.getBounds().getMaxZ();
      }
    } finally {
      d_data.endRead();
    }
    return new UnitPoint3D(p.x, p.y, z, Geometry.LENGTH_UNIT);
  }


  @Override
  protected void paintComponent(Graphics g0) {
    super.paintComponent(g0);
    // Draws on a copy, so antialiasing and strokes don't leak to the caller's Graphics; the copy
    // is disposed in the finally block.
    Graphics2D g = (Graphics2D) g0.create();
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    drawAxes(g);
    d_data.beginRead();
    try {
      for (Object obj : objects()) {
        draw(g, obj, d_data.selection.contains(obj));
      }
      // The tool paints last, over all objects, with the same pixel-space Graphics.
      d_tool.paint(g);
    } finally {
      d_data.endRead();
      g.dispose();
    }
  }

  private void drawAxes(Graphics2D g) {
    Point2D o = toScreen(new Point2d(0, 0));
    g.setColor(new Color(230, 230, 230));
    g.drawLine((int) o.getX(), 0, (int) o.getX(), getHeight());
    g.drawLine(0, (int) o.getY(), getWidth(), (int) o.getY());
  }

  private void draw(Graphics2D g, Object obj, boolean selected) {
    Shape world = shape(obj);
    if (world == null) {
      return;
    }
    Shape s = toScreen(world);
    if (obj instanceof EgressRoom) {
      Color c = ((EgressRoom) obj).getColor();
      // Room fill keeps the room's colour but is translucent: alpha 200 when selected, 120
      // otherwise.
      g.setColor(new Color(c.getRed(), c.getGreen(), c.getBlue(), selected ? 200 : 120));
      g.fill(s);
      g.setColor(selected ? SELECTED : Color.DARK_GRAY);
      g.setStroke(new BasicStroke(selected ? 3 : 1));
      g.draw(s);
      Rectangle2D r = s.getBounds2D();
      g.setColor(Color.BLACK);
      // The name is placed near the centre of the room's screen bounds, shifted 15 px left.
      g.drawString(((EgressRoom) obj).getName(), (float) r.getCenterX() - 15, (float) r.getCenterY());
    } else if (obj instanceof EgressDoor) {
      // A door with no second connected component leads outside and is drawn green; doors between
      // rooms are blue.
      boolean exit = ((EgressDoor) obj).getConnectedComps()[1] == null;
      g.setColor(selected ? SELECTED : exit ? new Color(0, 150, 0) : new Color(0, 90, 200));
      // Butt caps stop the 6 px stroke from reaching past the door's endpoints.
      g.setStroke(new BasicStroke(6, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER));
      g.draw(s);
    } else if (obj instanceof EgressAgent) {
      g.setColor(selected ? SELECTED : new Color(0, 60, 160));
      Rectangle2D r = s.getBounds2D();
      // At 20 px/m the 0.5 m dot is 10 px wide; zoomed far out it stays 6 px so occupants remain
      // visible.
      double d = Math.max(6, r.getWidth());
      g.fill(new Ellipse2D.Double(r.getCenterX() - d / 2, r.getCenterY() - d / 2, d, d));
    } else if (obj instanceof MeasurementRegionObj) {
      g.setColor(selected ? SELECTED : Color.MAGENTA);
      // Regions are outlined with a dash pattern of 6 px drawn, 4 px gap.
      g.setStroke(new BasicStroke(selected ? 3 : 1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10,
                                  new float[] { 6, 4 }, 0));
      g.draw(s);
    } else {
      // Other components are drawn as gray outlines, thicker when selected.
      g.setColor(selected ? SELECTED : Color.GRAY);
      g.setStroke(new BasicStroke(selected ? 3 : 1));
      g.draw(s);
    }
  }
}
