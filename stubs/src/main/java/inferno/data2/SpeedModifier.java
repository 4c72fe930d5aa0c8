// Stand-in for the Inferno simulator (a host program that is not rebuilt): a room's speed change: a fixed speed or a factor.
package inferno.data2;

import java.util.Objects;

public class SpeedModifier {
  public enum Type { CONSTANT, FACTOR }

  public static final SpeedModifier IDENTITY = new SpeedModifier(Type.FACTOR, 1.0);

  public final Type type;
  public final double value;

  public SpeedModifier(Type type, double value) {
    this.type = type;
    this.value = value;
  }

  public double apply(double speed) {
    return type == Type.CONSTANT ? value : speed * value;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof SpeedModifier && ((SpeedModifier)o).type == type && ((SpeedModifier)o).value == value;
  }

  @Override
  public int hashCode() {
    return Objects.hash(type, value);
  }
}
