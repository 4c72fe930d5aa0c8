// Stand-in for the Inferno simulator (a host program that is not rebuilt): a room, door or stair of the simulation, with its mesh triangles,
// its door edges, and the door/stair data InfernoUtil gives it.
package inferno.data2;

import java.util.ArrayList;
import java.util.List;

import inferno.sim.IDoorFlowrate;
import inferno.sim.KB;
import inferno.sim.Param;

public class ANode {
  public final String name;
  public int id = -1;
  final List<Tri> tris = new ArrayList<>();
  final List<WingedEdge> doorEdges = new ArrayList<>();
  public ANode room1;
  public ANode room2;
  public IDoorFlowrate flowrate;
  public double doorWidth;
  public double stairRise;
  public double stairRun;
  public int animationId = -1;
  public DoorDir doorDir;
  public ITimeEstimate closed;

  public ANode(String name) {
    this.name = name;
  }

  public boolean isDoor() {
    return room1 != null || room2 != null;
  }

  public List<Tri> getMesh() {
    return tris;
  }

  public List<WingedEdge> getDoorEdges() {
    return doorEdges;
  }

  public void setDoorDir(DoorDir dir) {
    doorDir = dir;
  }

  public void setAnimationId(int id) {
    animationId = id;
  }

  public void createDoorQueueData(KB kb, Param ip, ANode room1, ANode room2,
      IDoorFlowrate flowrate, double width) {
    this.room1 = room1;
    this.room2 = room2;
    this.flowrate = flowrate;
    this.doorWidth = width;
  }

  public void createStairData(KB kb, double rise, double run) {
    stairRise = rise;
    stairRun = run;
  }

  @Override
  public String toString() {
    return name;
  }
}
