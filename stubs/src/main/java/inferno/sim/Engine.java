// Stand-in for the Inferno simulator (a host program that is not rebuilt): a plain time-stepped walk.
// Each occupant follows its goals; to reach a place it plans a route over the mesh triangles
// (through open doors, never across walls) and walks it at its own speed, waiting its turn at doors
// with a limited flow rate. The run writes the summary, the room, door and occupant CSVs and the
// occupant history named in Param, and reports the META_* values to its observers every status step.
// In debug mode (Param.show_vis, standing for the engine's own visualisation window, not rebuilt) it also
// writes the occupants' time-stamped positions to Param.out, one set each second of wall-clock time.
package inferno.sim;

import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.PriorityQueue;
import java.util.concurrent.ExecutionException;

import javax.vecmath.Point3d;

import inferno.data2.ANode;
import inferno.data2.Occupant;
import inferno.data2.SlopeSpeed;
import inferno.data2.Tri;
import inferno.data2.WingedEdge;
import inferno.data2.ai.ExitGoal;
import inferno.data2.ai.IGoal;
import inferno.data2.ai.PointGoal;
import inferno.data2.ai.RoomGoal;
import inferno.data2.ai.WaitGoal;

import thunderheadeng.util.IPropertySet;
import thunderheadeng.util.PropertySet;

public class Engine extends Observable {
  public enum State { READY, RUNNING, PAUSED, FINISHED, CANCELLED }

  public static final IPropertySet.Prop<Double> META_TIME_SIM = new IPropertySet.Prop<>("time_sim", 0.0);
  public static final IPropertySet.Prop<Integer> META_OCCS_REM = new IPropertySet.Prop<>("occs_rem", 0);
  public static final IPropertySet.Prop<Double> META_DTG_MAX = new IPropertySet.Prop<>("dtg_max", 0.0);
  public static final IPropertySet.Prop<Double> META_DTG_AVG = new IPropertySet.Prop<>("dtg_avg", 0.0);
  public static final IPropertySet.Prop<Double> META_DTG_MIN = new IPropertySet.Prop<>("dtg_min", 0.0);
  public static final IPropertySet.Prop<Boolean> META_STUCK_STATUS = new IPropertySet.Prop<>("stuck", false);
  public static final IPropertySet.Prop<State> META_STATE = new IPropertySet.Prop<>("state", State.READY);

  private final KB d_kb;
  private final Param d_param;
  private final List<Walker> d_walkers = new ArrayList<>();
  private final PrintStream d_summary, d_rooms, d_doors, d_occs, d_history;
  private final List<ANode> d_roomNodes = new ArrayList<>();
  private final List<ANode> d_doorNodes = new ArrayList<>();
  private final Map<ANode, Integer> d_doorCount = new HashMap<>();
  private final Map<ANode, Double> d_doorFirst = new HashMap<>();
  private final Map<ANode, Double> d_doorLast = new HashMap<>();
  private final Map<ANode, Double> d_doorFree = new HashMap<>();
  private final Map<ANode, Integer> d_roomMax = new HashMap<>();
  private volatile State d_state = State.READY;
  private volatile boolean d_cancel, d_snapshot;
  private Thread d_thread;
  private Throwable d_failure;
  private double d_time;

  /** One occupant's walk: where it is and where it is going. */
  private static class Walker {
    final Occupant occ;
    final Point3d pos;
    Tri tri;
    int goal;
    double waitUntil = Double.NaN;
    List<WingedEdge> route;
    Point3d target;
    double exitTime = -1;
    ANode exitDoor;
    double dist;
    boolean stuck;

    Walker(Occupant occ) {
      this.occ = occ;
      this.pos = new Point3d(occ.start);
      this.tri = occ.startTri;
    }
  }

  public Engine(Object prefs, KB kb, Param param, Observer observer) throws FileNotFoundException {
    d_kb = kb;
    d_param = param;
    for (Occupant occ : kb.getOccupants())
      d_walkers.add(new Walker(occ));
    for (ANode node : kb.getNodes())
      (node.isDoor() ? d_doorNodes : d_roomNodes).add(node);
    d_summary = new PrintStream(param.out_summary);
    d_rooms = new PrintStream(param.out_room_usage);
    d_doors = new PrintStream(param.out_door_usage);
    d_occs = new PrintStream(param.out_occ_cumulative);
    d_history = new PrintStream(param.out_occ_time_history);
    if (observer != null)
      addObserver(observer);
  }

  public static int getNumProcThreads() {
    return Runtime.getRuntime().availableProcessors();
  }

  public static void printException(PrintStream out, Throwable ex) {
    out.println(ex.getLocalizedMessage());
    ex.printStackTrace(out);
  }

  public Param getParam() {
    return d_param;
  }

  public int getAgentCount() {
    return d_walkers.size();
  }

  public State getState() {
    return d_state;
  }

  /** Starts the run on its own thread. */
  public synchronized void run() {
    d_state = State.RUNNING;
    d_thread = new Thread(() -> {
      try {
        simulate();
      } catch (Throwable t) {
        d_failure = t;
      } finally {
        synchronized (Engine.this) {
          if (d_state != State.CANCELLED)
            d_state = State.FINISHED;
          Engine.this.notifyAll();
        }
        report();
      }
    }, "Inferno engine");
    d_thread.start();
  }

  public boolean isFinished() {
    return d_state == State.FINISHED || d_state == State.CANCELLED;
  }

  /** Blocks until the run is over, looking every pollMs; rethrows what stopped it. */
  public void waitUntilFinished(long pollMs) throws FileNotFoundException, ExecutionException {
    synchronized (this) {
      while (d_thread == null || !isFinished()) {
        try {
          wait(pollMs);
        } catch (InterruptedException e) {
          Thread.currentThread().interrupt();
          return;
        }
      }
    }
    try {
      d_thread.join();
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
    if (d_failure instanceof FileNotFoundException)
      throw (FileNotFoundException)d_failure;
    if (d_failure != null)
      throw new ExecutionException(d_failure);
  }

  public synchronized void pause() {
    if (d_state == State.RUNNING)
      d_state = State.PAUSED;
    report();
  }

  public synchronized void resume() {
    if (d_state == State.PAUSED)
      d_state = State.RUNNING;
    notifyAll();
    report();
  }

  public synchronized void cancel() {
    d_cancel = true;
    notifyAll();
  }

  public void scheduleSnapshot() {
    d_snapshot = true;
  }

  public void showVis() {
    d_param.show_vis = true;
  }

  private void simulate() throws FileNotFoundException {
    double dt = d_param.dt_init > 0 ? d_param.dt_init : 0.025;
    int nextEvent = 0;
    List<KB.Event> events = d_kb.getEvents();
    double nextStatus = 0, nextCsv = 0, nextVis = 0;
    double nextSnapshot = d_param.dt_snapshot > 0 ? d_param.dt_snapshot : Double.POSITIVE_INFINITY;
    long steps = 0, nextShow = 0;
    d_param.out.println("Simulating " + d_walkers.size() + " occupants");
    d_rooms.println(header("time (s)", d_roomNodes));
    d_doors.println(header("time (s)", d_doorNodes));
    d_occs.println("time (s),remaining,exited");
    int remaining = d_walkers.size();
    boolean allStuck = false;
    double lastCsv = -1;
    while (true) {
      if (d_param.show_vis && System.currentTimeMillis() >= nextShow) {
        printPositions(d_param.out);
        nextShow = System.currentTimeMillis() + 1000;
      }
      if (d_time >= nextVis) {
        d_history.println("t=" + fmt(d_time));
        printPositions(d_history);
        nextVis += d_param.dt_vis > 0 ? d_param.dt_vis : dt;
      }
      if (d_time >= nextCsv) {
        writeCsvRow(remaining);
        lastCsv = d_time;
        nextCsv += d_param.dt_csv_data > 0 ? d_param.dt_csv_data : 1;
      }
      if (d_time >= nextStatus) {
        report();
        nextStatus += d_param.dt_wall_meta > 0 ? d_param.dt_wall_meta : 1;
      }
      synchronized (this) {
        while (d_state == State.PAUSED && !d_cancel)
          waitQuietly();
      }
      if (d_snapshot || d_time >= nextSnapshot) {
        d_snapshot = false;
        if (d_time >= nextSnapshot)
          nextSnapshot += d_param.dt_snapshot;
        writeSnapshot();
      }
      if (d_cancel) {
        d_state = State.CANCELLED;
        break;
      }
      if (remaining == 0 || allStuck && nextEvent >= events.size() ||
          d_param.max_time > 0 && d_time >= d_param.max_time)
        break;
      boolean changed = false;
      while (nextEvent < events.size() && events.get(nextEvent).time <= d_time) {
        events.get(nextEvent++).op.apply(d_kb);
        changed = true;
      }
      remaining = 0;
      allStuck = true;
      for (Walker w : d_walkers) {
        if (w.exitTime >= 0)
          continue;
        if (changed) {
          w.route = null;
          w.target = null;
        }
        step(w, dt);
        if (w.exitTime < 0) {
          ++remaining;
          allStuck &= w.stuck;
        }
      }
      d_time = ++steps * dt;
    }
    if (lastCsv != d_time)
      writeCsvRow(remaining);
    writeSummary();
    for (PrintStream ps : new PrintStream[] { d_summary, d_rooms, d_doors, d_occs, d_history })
      ps.close();
    d_param.out.println((d_state == State.CANCELLED ? "Simulation stopped at " : "Simulation finished at ") +
        fmt(d_time) + " s");
  }

  private void waitQuietly() {
    try {
      wait();
    } catch (InterruptedException e) {
      d_cancel = true;
    }
  }

  /** Moves w for dt along its goals. */
  private void step(Walker w, double dt) {
    double left = dt;
    while (left > 0 && w.exitTime < 0 && w.goal < w.occ.goals.size()) {
      IGoal g = w.occ.goals.get(w.goal);
      if (g instanceof WaitGoal) {
        if (Double.isNaN(w.waitUntil))
          w.waitUntil = d_time + ((WaitGoal)g).time;
        if (d_time + dt - left + 1e-9 < w.waitUntil)
          return;
        w.waitUntil = Double.NaN;
        ++w.goal;
        continue;
      }
      if (!(g instanceof ExitGoal || g instanceof RoomGoal || g instanceof PointGoal)) {
        ++w.goal; // elevator waits: the stand-in does not run elevators
        continue;
      }
      if (w.route == null && w.target == null && !plan(w, g)) {
        w.stuck = true;
        return;
      }
      w.stuck = false;
      if (w.target == null)
        w.target = crossing(w.route.get(0), w.pos, w.occ.radius);
      double speed = speed(w);
      double d = w.pos.distance(w.target);
      if (d > speed * left) {
        Point3d p = new Point3d();
        p.interpolate(w.pos, w.target, speed * left / d);
        w.pos.set(p);
        w.dist += speed * left;
        return;
      }
      if (!w.route.isEmpty() && !doorFree(passedDoor(w.route.get(0), w.tri)))
        return;
      left -= speed > 0 ? d / speed : left;
      w.dist += d;
      w.pos.set(w.target);
      w.target = null;
      if (w.route.isEmpty()) {
        w.route = null;
        ++w.goal;
        continue;
      }
      WingedEdge e = w.route.remove(0);
      passDoor(passedDoor(e, w.tri), d_time + dt - left);
      if (e.isExit() && e.right == null) {
        w.exitTime = d_time + dt - left;
        w.exitDoor = e.door;
        w.tri = null;
        return;
      }
      w.tri = e.other(w.tri);
      if (w.route.isEmpty())
        finalTarget(w, g);
    }
  }

  private double speed(Walker w) {
    Tri t = w.tri;
    double v = w.occ.maxVel;
    SlopeSpeed slope = t.terrain == Tri.Terrain.STAIR ? w.occ.stairSpeed :
        t.terrain == Tri.Terrain.RAMP ? w.occ.rampSpeed : null;
    if (slope != null) {
      boolean up = w.target != null && w.target.z > w.pos.z;
      if ((up ? slope.up : slope.down) != null)
        v *= (up ? slope.up : slope.down).eval(0);
    }
    return t.speedModifier.apply(v) * t.blockageFactor;
  }

  /** The door passed crossing e from t: a thick door is passed on leaving its floor. */
  private static ANode passedDoor(WingedEdge e, Tri t) {
    Tri next = e.other(t);
    return next == null || next.node != e.door ? e.door : null;
  }

  private boolean doorFree(ANode door) {
    return door == null || d_doorFree.getOrDefault(door, 0.0) <= d_time;
  }

  private void passDoor(ANode door, double t) {
    if (door == null)
      return;
    d_doorCount.merge(door, 1, Integer::sum);
    d_doorFirst.putIfAbsent(door, t);
    d_doorLast.put(door, t);
    double flow = door.flowrate != null ? door.flowrate.getMaxFlow() : Double.POSITIVE_INFINITY;
    if (!Double.isInfinite(flow) && flow > 0)
      d_doorFree.put(door, t + 1 / flow);
  }

  /** The point of e to walk to from p, kept a radius away from its ends. */
  private static Point3d crossing(WingedEdge e, Point3d p, double radius) {
    double len = e.p1.distance(e.p2);
    double m = len > 0 ? Math.min(radius, len / 2) / len : 0;
    double dx = e.p2.x - e.p1.x, dy = e.p2.y - e.p1.y;
    double t = len > 0 ? ((p.x - e.p1.x) * dx + (p.y - e.p1.y) * dy) / (len * len) : 0.5;
    t = Math.max(m, Math.min(1 - m, t));
    Point3d c = new Point3d();
    c.interpolate(e.p1, e.p2, t);
    return c;
  }

  private static boolean passable(WingedEdge e) {
    return !e.wall && (e.door == null || e.door.closed == null) && (e.right != null || e.isExit());
  }

  private static boolean reached(IGoal g, Tri t) {
    if (g instanceof RoomGoal)
      return ((RoomGoal)g).nodes.contains(t.node);
    if (g instanceof PointGoal)
      return ((PointGoal)g).point.tri == t;
    return false;
  }

  private static boolean isGoalExit(ExitGoal g, WingedEdge e) {
    return e.isExit() && e.right == null && passable(e) && (g.nodes == null || g.nodes.contains(e.door));
  }

  /** Plans the route (the mesh edges to cross) from w's triangle to goal g, by Dijkstra's method. */
  private boolean plan(Walker w, IGoal g) {
    Map<Tri, Double> dist = new HashMap<>();
    Map<Tri, WingedEdge> via = new HashMap<>();
    PriorityQueue<Object[]> queue = new PriorityQueue<>((a, b) -> Double.compare((Double)a[0], (Double)b[0]));
    dist.put(w.tri, 0.0);
    queue.add(new Object[] { 0.0, w.tri, w.pos });
    WingedEdge exit = null;
    Tri found = null;
    while (!queue.isEmpty()) {
      Object[] top = queue.poll();
      double d = (Double)top[0];
      Tri t = (Tri)top[1];
      Point3d at = (Point3d)top[2];
      if (d > dist.get(t))
        continue;
      if (reached(g, t)) {
        found = t;
        break;
      }
      if (g instanceof ExitGoal) {
        for (WingedEdge e : t.edges)
          if (isGoalExit((ExitGoal)g, e)) {
            exit = e;
            found = t;
          }
        if (found != null)
          break;
      }
      for (WingedEdge e : t.edges) {
        Tri n = e.other(t);
        if (n == null || !passable(e) || n.blockageFactor <= 0)
          continue;
        Point3d mid = e.midpoint();
        double nd = d + at.distance(mid);
        if (nd < dist.getOrDefault(n, Double.POSITIVE_INFINITY)) {
          dist.put(n, nd);
          via.put(n, e);
          queue.add(new Object[] { nd, n, mid });
        }
      }
    }
    if (found == null)
      return false;
    List<WingedEdge> route = new ArrayList<>();
    if (exit != null)
      route.add(exit);
    for (Tri t = found; t != w.tri; t = via.get(t).other(t))
      route.add(0, via.get(t));
    w.route = route;
    w.target = null;
    if (route.isEmpty())
      finalTarget(w, g);
    return true;
  }

  /** Once in the goal's triangle: walk to a point goal's point, else the goal is met where w is. */
  private static void finalTarget(Walker w, IGoal g) {
    if (g instanceof PointGoal)
      w.target = new Point3d(((PointGoal)g).point.pt);
    else if (!(g instanceof ExitGoal))
      w.target = new Point3d(w.pos);
  }

  private double distToGoal(Walker w) {
    double d = w.target != null ? w.pos.distance(w.target) : 0;
    Point3d p = w.target != null ? w.target : w.pos;
    if (w.route != null)
      for (WingedEdge e : w.route) {
        Point3d m = e.midpoint();
        d += p.distance(m);
        p = m;
      }
    return d;
  }

  private synchronized void report() {
    PropertySet meta = new PropertySet();
    double max = 0, sum = 0, min = Double.POSITIVE_INFINITY;
    int n = 0;
    boolean stuck = false;
    for (Walker w : d_walkers) {
      if (w.exitTime >= 0)
        continue;
      double d = distToGoal(w);
      max = Math.max(max, d);
      min = Math.min(min, d);
      sum += d;
      ++n;
      stuck |= w.stuck;
    }
    meta.set(META_TIME_SIM, d_time);
    meta.set(META_OCCS_REM, n);
    meta.set(META_DTG_MAX, max);
    meta.set(META_DTG_AVG, n > 0 ? sum / n : 0.0);
    meta.set(META_DTG_MIN, n > 0 ? min : 0.0);
    meta.set(META_STUCK_STATUS, stuck);
    meta.set(META_STATE, d_state);
    setChanged();
    notifyObservers(meta);
  }

  private static String fmt(double v) {
    return String.format(Locale.ROOT, "%.2f", v);
  }

  private static String header(String first, List<ANode> nodes) {
    StringBuilder sb = new StringBuilder(first);
    for (ANode n : nodes)
      sb.append(',').append(n.name);
    return sb.toString();
  }

  private void writeCsvRow(int remaining) {
    Map<ANode, Integer> inRoom = new LinkedHashMap<>();
    for (Walker w : d_walkers)
      if (w.exitTime < 0)
        inRoom.merge(w.tri.node, 1, Integer::sum);
    StringBuilder rooms = new StringBuilder(fmt(d_time));
    for (ANode n : d_roomNodes) {
      int c = inRoom.getOrDefault(n, 0);
      d_roomMax.merge(n, c, Math::max);
      rooms.append(',').append(c);
    }
    d_rooms.println(rooms);
    StringBuilder doors = new StringBuilder(fmt(d_time));
    for (ANode n : d_doorNodes)
      doors.append(',').append(d_doorCount.getOrDefault(n, 0));
    d_doors.println(doors);
    d_occs.println(fmt(d_time) + "," + remaining + "," + (d_walkers.size() - remaining));
  }

  private void printPositions(PrintStream out) {
    for (Walker w : d_walkers)
      if (w.exitTime < 0)
        out.println(String.format(Locale.ROOT, "t=%s %s (%.3f, %.3f, %.3f)", fmt(d_time), w.occ.name,
            w.pos.x, w.pos.y, w.pos.z));
  }

  private void writeSnapshot() throws FileNotFoundException {
    try (PrintStream ps = new PrintStream(d_param.out_snapshot_base + "_snapshot_" + fmt(d_time) + ".txt")) {
      ps.println("time (s): " + fmt(d_time));
      printPositions(ps);
    }
  }

  private void writeSummary() {
    int exited = 0;
    double first = Double.POSITIVE_INFINITY, last = 0, sum = 0;
    for (Walker w : d_walkers) {
      if (w.exitTime < 0)
        continue;
      ++exited;
      first = Math.min(first, w.exitTime);
      last = Math.max(last, w.exitTime);
      sum += w.exitTime;
    }
    PrintStream s = d_summary;
    s.println("Simulation " + (d_state == State.CANCELLED ? "stopped" : "completed") + " at " + fmt(d_time) + " s");
    s.println("Total occupants: " + d_walkers.size());
    s.println("Occupants exited: " + exited);
    s.println("Occupants remaining: " + (d_walkers.size() - exited));
    if (exited > 0)
      s.println("Exit times (s): min " + fmt(first) + ", avg " + fmt(sum / exited) + ", max " + fmt(last));
    s.println();
    s.println("Occupant,exit time (s),exit door,distance (m)");
    for (Walker w : d_walkers)
      s.println(w.occ.name + "," + (w.exitTime >= 0 ? fmt(w.exitTime) : "-") + "," +
          (w.exitDoor != null ? w.exitDoor.name : "-") + "," + fmt(w.dist));
    s.println();
    s.println("Door,uses,first (s),last (s)");
    for (ANode n : d_doorNodes)
      s.println(n.name + "," + d_doorCount.getOrDefault(n, 0) + "," +
          (d_doorFirst.containsKey(n) ? fmt(d_doorFirst.get(n)) + "," + fmt(d_doorLast.get(n)) : "-,-"));
    s.println();
    s.println("Room,most occupants");
    for (ANode n : d_roomNodes)
      s.println(n.name + "," + d_roomMax.getOrDefault(n, 0));
  }
}
