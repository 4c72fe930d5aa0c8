// Stand-in for the Inferno simulator (a host program that is not rebuilt): a point on a mesh triangle.
package inferno.data2;

import java.util.Objects;

import javax.vecmath.Point3d;

public class TriPoint {
  public final Tri tri;
  public final Point3d pt;

  public TriPoint(Tri tri, Point3d pt) {
    this.tri = tri;
    this.pt = new Point3d(pt);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof TriPoint && ((TriPoint)o).tri == tri && ((TriPoint)o).pt.equals(pt);
  }

  @Override
  public int hashCode() {
    return Objects.hash(System.identityHashCode(tri), pt);
  }
}
