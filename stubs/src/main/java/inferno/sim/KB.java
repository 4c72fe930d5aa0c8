// Stand-in for the Inferno simulator (a host program that is not rebuilt): what the run knows: params, mesh, nodes, occupants, timed events, cameras,
// blockages, elevators and JSON records.
package inferno.sim;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import inferno.data2.ANode;
import inferno.data2.Blockage;
import inferno.data2.Camera;
import inferno.data2.Elevator;
import inferno.data2.Mesh;
import inferno.data2.Occupant;

public class KB {
  public static class Event {
    public final double time;
    public final EngineOp op;

    Event(double time, EngineOp op) {
      this.time = time;
      this.op = op;
    }
  }

  public static class ElevatorControl {
    public final List<Elevator> elevators = new ArrayList<>();
    public final List<List<Elevator>> linked = new ArrayList<>();

    public void addElevator(Elevator e) {
      elevators.add(e);
    }

    public void linkElevators(List<Elevator> es) {
      linked.add(es);
    }
  }

  private final Param d_params;
  private Mesh d_mesh;
  private final List<ANode> d_nodes = new ArrayList<>();
  private final List<Occupant> d_occs = new ArrayList<>();
  private final List<Event> d_events = new ArrayList<>();
  private final List<Camera> d_cameras = new ArrayList<>();
  private final List<Blockage> d_blockages = new ArrayList<>();
  private final ElevatorControl d_elevators = new ElevatorControl();
  private final List<Object> d_json = new ArrayList<>();

  public KB(Param params) {
    d_params = params;
  }

  public Param getParams() {
    return d_params;
  }

  public Mesh getMesh() {
    return d_mesh;
  }

  public void setMesh(Mesh mesh) {
    d_mesh = mesh;
  }

  public void addNode(ANode node) {
    node.id = d_nodes.size();
    d_nodes.add(node);
  }

  public List<ANode> getNodes() {
    return d_nodes;
  }

  public void addOccupant(Occupant occ) {
    d_occs.add(occ);
  }

  public List<Occupant> getOccupants() {
    return d_occs;
  }

  public void addEvent(double time, EngineOp op) {
    d_events.add(new Event(time, op));
  }

  public List<Event> getEvents() {
    return d_events;
  }

  public void addCamera(Camera camera) {
    d_cameras.add(camera);
  }

  public void addBlockage(Blockage b) {
    d_blockages.add(b);
  }

  public List<Blockage> getBlockages() {
    return d_blockages;
  }

  public ElevatorControl getElevatorControl() {
    return d_elevators;
  }

  public void addJson(Object record) {
    d_json.add(record);
  }

  public List<Object> getJson() {
    return d_json;
  }

  /** Orders the events by time, ready for the run. */
  public void init() {
    d_events.sort(Comparator.comparingDouble(e -> e.time));
  }
}
