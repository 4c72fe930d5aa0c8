// Stand-in for the Inferno simulator (a host program that is not rebuilt): a triangle of the navigation mesh, in the room (node) it belongs to.
package inferno.data2;

import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Point3d;

public class Tri {
  public enum Terrain { OPEN, STAIR, RAMP }

  public final int id;
  public final Point3d[] v;
  public final ANode node;
  public final Terrain terrain;
  public final List<WingedEdge> edges = new ArrayList<>(3);
  public SpeedModifier speedModifier = SpeedModifier.IDENTITY;
  public double blockageFactor = 1.0;

  public Tri(int id, ANode node, Terrain terrain, Point3d p1, Point3d p2, Point3d p3) {
    this.id = id;
    this.node = node;
    this.terrain = terrain;
    this.v = new Point3d[] { p1, p2, p3 };
  }

  public Point3d getCentroid() {
    return new Point3d((v[0].x + v[1].x + v[2].x) / 3, (v[0].y + v[1].y + v[2].y) / 3,
        (v[0].z + v[1].z + v[2].z) / 3);
  }

  /** The barycentric coordinates of p's plan position. */
  public double[] bary(double x, double y) {
    double d = (v[1].y - v[2].y) * (v[0].x - v[2].x) + (v[2].x - v[1].x) * (v[0].y - v[2].y);
    double a = ((v[1].y - v[2].y) * (x - v[2].x) + (v[2].x - v[1].x) * (y - v[2].y)) / d;
    double b = ((v[2].y - v[0].y) * (x - v[2].x) + (v[0].x - v[2].x) * (y - v[2].y)) / d;
    return new double[] { a, b, 1 - a - b };
  }

  public boolean contains(double x, double y) {
    double eps = 1e-9;
    for (double c : bary(x, y))
      if (c < -eps)
        return false;
    return true;
  }

  /** The height of the triangle's plane at (x, y). */
  public double zAt(double x, double y) {
    double[] c = bary(x, y);
    return c[0] * v[0].z + c[1] * v[1].z + c[2] * v[2].z;
  }
}
