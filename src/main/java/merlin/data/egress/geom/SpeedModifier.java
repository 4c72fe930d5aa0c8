package merlin.data.egress.geom;

import java.io.Serializable;

import merlin.data.value.IVariant;

/** A change of the occupants' speed in a room over time. */
public class SpeedModifier implements Serializable {
  static final long serialVersionUID = 1L;

  public enum Type {
    /** the value (a speed) replaces the occupant's speed */
    CONSTANT,
    /** the occupant's speed is multiplied by the value (a fraction) */
    FACTOR
  }

  public final Type type;
  /** IVariant of UnitDouble */
  public final IVariant value;

  public SpeedModifier(Type type, IVariant value) {
    this.type = type;
    this.value = value;
  }
}
