// Stand-in for the Inferno simulator (a host program that is not rebuilt): an occupant: where it starts, its goals and its profile values.
package inferno.data2;

import java.util.List;

import javax.vecmath.Color3b;
import javax.vecmath.Point3d;

import inferno.data2.ai.IGoal;
import inferno.data2.value.IFunction1d;

public class Occupant {
  public final int id;
  public final String name;
  public final String modelId;
  public final List<IGoal> goals;
  public final Point3d start;
  public final Tri startTri;

  public long rseed;
  public OccPriority priority;
  public Color3b visColor;
  public float radius;
  public float height;
  public float maxVel;
  public float accelFactor;
  public float minSqueezeFactor;
  public float persistTime;
  public float collisionResponseTime;
  public float comfortDist;
  public float slowFactor;
  public float boundaryLayer;
  public float reacTime;
  public boolean reqAssistedBy;
  public boolean canUseStairs;
  public boolean obeyOnewayDoors;
  public boolean walkOnMovingTerrain;
  public double localQueueTimeFactor;
  public double localTravelTimeFactor;
  public double tailTimeFactor;
  public double currDoorFactor;
  public double distTravelledFactor;
  public int outputTimeHistory;
  public IFunction1d fundamental;
  public SlopeSpeed stairSpeed;
  public SlopeSpeed rampSpeed;

  public Occupant(int id, String name, String modelId, List<IGoal> goals, Point3d start, Tri startTri) {
    this.id = id;
    this.name = name;
    this.modelId = modelId;
    this.goals = goals;
    this.start = new Point3d(start);
    this.startTri = startTri;
  }
}
