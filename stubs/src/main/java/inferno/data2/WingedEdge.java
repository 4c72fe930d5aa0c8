// Stand-in for the Inferno simulator (a host program that is not rebuilt): an edge of the navigation mesh with the triangles on its two sides
// (right is null on the mesh's outside); a door edge names its door node.
package inferno.data2;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

public class WingedEdge {
  public final Point3d p1;
  public final Point3d p2;
  public final Tri left;
  public final Tri right;
  public final ANode door;
  public final boolean exit;
  public final boolean wall;

  public WingedEdge(Point3d p1, Point3d p2, Tri left, Tri right, ANode door, boolean exit, boolean wall) {
    this.p1 = p1;
    this.p2 = p2;
    this.left = left;
    this.right = right;
    this.door = door;
    this.exit = exit;
    this.wall = wall;
  }

  public boolean isExit() {
    return exit;
  }

  public Tri other(Tri t) {
    return t == left ? right : left;
  }

  public Point3d midpoint() {
    Point3d m = new Point3d();
    m.interpolate(p1, p2, 0.5);
    return m;
  }

  /** FORWARD when vec points from the left triangle across to the right one. */
  public DoorDir getDir(Vector3d vec) {
    Point3d c = left.getCentroid();
    Point3d m = midpoint();
    Vector3d across = new Vector3d(m.x - c.x, m.y - c.y, 0);
    return across.dot(vec) >= 0 ? DoorDir.FORWARD : DoorDir.BACKWARD;
  }
}
