// Stand-in for the maker's thunderheadeng.units.UnitPoint3D: an immutable 3D point with its length unit.
package thunderheadeng.units;

import java.io.Serializable;

import javax.vecmath.Point3d;

import org.jscience.physics.units.Unit;

public final class UnitPoint3D implements Serializable {

  static final long serialVersionUID = 1L;

  private final double d_x, d_y, d_z;
  private final Unit<?> d_unit;

  public UnitPoint3D(double x, double y, double z, Unit<?> unit) {
    d_x = x;
    d_y = y;
    d_z = z;
    d_unit = unit;
  }

  /** The height (z) with the point's unit. */
  public UnitDouble zu() {
    return new UnitDouble(d_z, d_unit);
  }

  /** The point's coordinates in the given unit. */
  public Point3d getPoint3dValue(Unit<?> unit) {
    double f = d_unit.getConverterTo(unit).convert(1.0);
    return new Point3d(d_x * f, d_y * f, d_z * f);
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof UnitPoint3D))
      return false;
    UnitPoint3D p = (UnitPoint3D) o;
    return p.d_x == d_x && p.d_y == d_y && p.d_z == d_z && p.d_unit.equals(d_unit);
  }

  @Override
  public int hashCode() {
    return java.util.Objects.hash(d_x, d_y, d_z, d_unit);
  }

  @Override
  public String toString() {
    return "(" + d_x + ", " + d_y + ", " + d_z + ") " + d_unit;
  }
}
