package merlin.data.egress.elevators;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import merlin.data.Composite;
import merlin.data.ICompElement;
import merlin.data.egress.Floor;
import merlin.geom.Geometry;

import thunderheadeng.units.UnitDouble;

/**
 * An elevator: its cars at each level (ElevatorRoom members, with their doors), the level where it
 * lets occupants out, its rated load and timings.
 */
public class Elevator extends Composite<ICompElement> {
  static final long serialVersionUID = 1L;

  /** Rated load per square metre of car floor the size factor is measured against (kg/m^2). */
  private static final double NOMINAL_LOAD_PER_AREA = 400;

  /** The timings at a level. */
  public static class LevelData implements Serializable {
    static final long serialVersionUID = 1L;

    public final UnitDouble openTime;
    public final UnitDouble closeTime;
    public final UnitDouble pickupTime;
    public final UnitDouble dischargeTime;
    public final UnitDouble delay;

    public LevelData(UnitDouble openTime, UnitDouble closeTime, UnitDouble pickupTime,
        UnitDouble dischargeTime, UnitDouble delay) {
      this.openTime = openTime;
      this.closeTime = closeTime;
      this.pickupTime = pickupTime;
      this.dischargeTime = dischargeTime;
      this.delay = delay;
    }
  }

  private final ElevatorRoom d_dischargeRoom;
  private final UnitDouble d_nominalLoad;
  private final UnitDouble d_openDelay;
  private final UnitDouble d_closeDelay;
  private final LevelData d_levelData;
  private final ArrayList<Floor> d_floorPriority = new ArrayList<>();

  public Elevator(String name, ElevatorRoom dischargeRoom, UnitDouble nominalLoad,
      UnitDouble openDelay, UnitDouble closeDelay, LevelData levelData) {
    super(name);
    d_dischargeRoom = dischargeRoom;
    d_nominalLoad = nominalLoad;
    d_openDelay = openDelay;
    d_closeDelay = closeDelay;
    d_levelData = levelData;
  }

  /**
   * How much bigger the car is than a car for its rated load (load in kg): occupants fill it by
   * area, not by weight.
   */
  public static double getSizeFactorFromLoad(UnitDouble area, double load) {
    return area.getValue(Geometry.AREA_UNIT) / (load / NOMINAL_LOAD_PER_AREA);
  }

  /** The car at the level where occupants leave. */
  public ElevatorRoom getDischargeRoom() {
    return d_dischargeRoom;
  }

  /** Rated load (mass, UnitSystem.MASS). */
  public UnitDouble getNominalLoad() {
    return d_nominalLoad;
  }

  public UnitDouble getOpenDelay() {
    return d_openDelay;
  }

  public UnitDouble getCloseDelay() {
    return d_closeDelay;
  }

  /** The timings at the car's level (the same at every level). */
  public LevelData getLevelData(ElevatorRoom room) {
    return d_levelData;
  }

  /** The floors served first, most important first; empty for none. */
  public List<Floor> getFloorPriority() {
    return d_floorPriority;
  }
}
