// Stand-in for the Inferno simulator (a host program that is not rebuilt): an elevator: its discharge room, delays and levels (kept; the stand-in does not run elevators).
package inferno.data2;

import java.util.ArrayList;
import java.util.List;

public class Elevator {
  public final ANode dischargeRoom;
  public final double openDelay;
  public final double closeDelay;
  public final double sizeFactor;
  public final double loadPerArea;
  public final List<ElevatorLevel> levels = new ArrayList<>();
  public List<Integer> topPriorityFloors = new ArrayList<>();

  public Elevator(ANode dischargeRoom, double openDelay, double closeDelay,
      double sizeFactor, double loadPerArea) {
    this.dischargeRoom = dischargeRoom;
    this.openDelay = openDelay;
    this.closeDelay = closeDelay;
    this.sizeFactor = sizeFactor;
    this.loadPerArea = loadPerArea;
  }

  public void addLevel(ElevatorLevel level) {
    levels.add(level);
  }

  public void setTopPriorityFloors(List<Integer> floorIds) {
    topPriorityFloors = floorIds;
  }
}
