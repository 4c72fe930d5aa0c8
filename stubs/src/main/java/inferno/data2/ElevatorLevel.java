// Stand-in for the Inferno simulator (a host program that is not rebuilt): one floor an elevator serves, with its door and timings.
package inferno.data2;

public class ElevatorLevel {
  public final int floorId;
  public final ANode door;
  public final double openTime;
  public final double closeTime;
  public final double pickupTime;
  public final double dischargeTime;
  public final double delay;

  public ElevatorLevel(int floorId, ANode door, double openTime, double closeTime,
      double pickupTime, double dischargeTime, double delay) {
    this.floorId = floorId;
    this.door = door;
    this.openTime = openTime;
    this.closeTime = closeTime;
    this.pickupTime = pickupTime;
    this.dischargeTime = dischargeTime;
    this.delay = delay;
  }
}
