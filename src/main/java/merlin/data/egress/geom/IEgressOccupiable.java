package merlin.data.egress.geom;

import java.awt.Color;

import javax.vecmath.Point3d;

import thunderheadeng.units.UnitDouble;

/** A component occupants can stand in: a room, a stair, ... */
public interface IEgressOccupiable extends IEgressComp {
  /** SpeedModifier (or null) */
  public static final Object SPEED_MODIFIER = "Occupiable.SPEED_MODIFIER";

  public boolean getOccupantsAllowed();

  /** Whether an occupant standing at p is in this component. */
  public boolean isWalkable(Point3d p);

  /** Distance from p to the nearest wall (edge of the walkable area). */
  public double getWallDistance(Point3d p);

  public UnitDouble getArea();

  public Color getColor();

  public void setColor(Color color);

  public float getOpacity();

  public void setOpacity(float opacity);

  public boolean isVisible();

  public void setVisible(boolean visible);
}
