/*
 * Meshes two 5 by 5 m rooms that meet along x = 5, with a 1 m internal door in that wall and a 1 m
 * exit on the wall at x = 10. The test checks that the triangles cover the 50 m² with no edge
 * longer than 1 m, and that the marked edges total 1 m for the door, 1 m for the exit and 4 m for
 * the shared wall.
 */
package merlin.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import javax.vecmath.Point3d;

import merlin.actions.InfernoGeomBuilder.MarkedEdge;
import merlin.actions.InfernoGeomBuilder.NavTriangle;
import merlin.io.inferno.IInfernoComp;
import merlin.io.inferno.InfernoGeom;
import merlin.io.inferno.InfernoType;

import org.jscience.physics.units.NonSI;
import org.jscience.physics.units.SI;
import org.junit.Test;

import thunderheadeng.units.UnitDouble;

/** The navigation mesh of two rooms joined by a door, with an exit. */
public class InfernoGeomBuilderTest {
  private static InfernoGeom room(IInfernoComp src, double x0, double x1) {
    // A flat square room from x0 to x1 along x and from 0 to 5 along y, at z 0.
    return new InfernoGeom(src, InfernoType.FLOOR, Arrays.<Point3d[]> asList(new Point3d[] {
        new Point3d(x0, 0, 0), new Point3d(x1, 0, 0), new Point3d(x1, 5, 0), new Point3d(x0, 5, 0) }));
  }

  private static double length(InfernoGeomBuilder b, MarkedEdge e) {
    return b.getPoints().get(e.i1).distance(b.getPoints().get(e.i2));
  }

  @Test
  public void doorsAndWallsAreMarkedAndEdgesKeptShort() {
    // The four no-op lambdas are distinct objects, so comparing a marked edge's source by identity
    // tells which input it came from.
    IInfernoComp left = igs -> { }, right = igs -> { }, door = igs -> { }, exit = igs -> { };
    List<InfernoGeom> igs = Arrays.asList(room(left, 0, 5), room(right, 5, 10),
        new InfernoGeom(door, InfernoType.INTERNAL_DOOR, new Point3d(5, 2, 0), new Point3d(5, 3, 0)),
        new InfernoGeom(exit, InfernoType.EXIT_DOOR, new Point3d(10, 1, 0), new Point3d(10, 2, 0)));
    // The 1 m in Param equals the edge length bound checked below; only the first mesh built is
    // examined.
    InfernoGeomBuilder b = InfernoGeomBuilder.constructMeshes(igs, 0.25, new InfernoGeomBuilder.Param(
        new UnitDouble(1, SI.METER), new UnitDouble(0, NonSI.DEGREE_ANGLE)))[0];

    double area = 0;
    for (NavTriangle t : b.getTriangles()) {
      Point3d p1 = b.getPoints().get(t.i1), p2 = b.getPoints().get(t.i2), p3 = b.getPoints().get(t.i3);
      for (double d : new double[] { p1.distance(p2), p2.distance(p3), p3.distance(p1) })
        assertTrue(d <= 1 + 1e-9);
      // Half the absolute cross product of two sides is the triangle's area in the xy plane.
      area += Math.abs((p2.x - p1.x) * (p3.y - p1.y) - (p3.x - p1.x) * (p2.y - p1.y)) / 2;
    }
    // Two rooms of 5 × 5 = 25 m² each give 50.
    assertEquals(50, area, 1e-9);

    double doorLen = 0, exitLen = 0, sharedWall = 0;
    for (MarkedEdge e : b.getMarkedEdges()) {
      if (e.igeom.source == door)
        doorLen += length(b, e);
      else if (e.igeom.source == exit)
        exitLen += length(b, e);
      else if (e.igeom.type == InfernoType.BOUNDARY && b.getPoints().get(e.i1).x == 5 && b.getPoints().get(e.i2).x == 5)
        sharedWall += length(b, e);
    }
    assertEquals(1, doorLen, 1e-9);
    assertEquals(1, exitLen, 1e-9);
    // The shared wall is 5 m long; the 1 m door is marked as the door, which leaves 4 m marked as
    // boundary.
    assertEquals(4, sharedWall, 1e-9);
  }
}
