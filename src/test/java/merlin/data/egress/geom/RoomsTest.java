/*
 * Draws rectangles with RoomTestUtil and checks how adding and subtracting reshape rooms. It also
 * covers undo, the model bounds, rooms on different floors, and a room made of separate pieces.
 */
package merlin.data.egress.geom;

import static merlin.builders.RoomGeomBuilder.BooleanOp.ADD;
import static merlin.builders.RoomGeomBuilder.BooleanOp.SUBTRACT;
import static merlin.data.egress.geom.RoomTestUtil.draw;
import static merlin.data.egress.geom.RoomTestUtil.rooms;
import static merlin.data.egress.geom.RoomTestUtil.totalArea;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;

import org.junit.Test;

import merlin.actions.Undo;
import merlin.data.MerlinData;

import thunderheadeng.geometry.AABox;

/** Drawing rooms and subtracting areas. */
public class RoomsTest {
  @Test
  public void subtractAcrossTheMiddleLeavesTwoRooms() {
    final MerlinData data = new MerlinData();
    draw(data, ADD, 0, 0, 10, 10);
    assertEquals(100, totalArea(data), 1e-9);

    // The strip from y = 4 to 6 crosses the whole 10 m width, so 20 m² are removed and two 10 by 4
    // rooms of 40 m² each remain.
    draw(data, SUBTRACT, -1, 4, 11, 6);
    assertEquals(2, rooms(data).size());
    assertEquals(40, rooms(data).get(0).getArea().getValue(merlin.geom.Geometry.AREA_UNIT), 1e-9);
    assertEquals(80, totalArea(data), 1e-9);
    assertFalse(rooms(data).get(0).isWalkable(new Point3d(5, 5, 0)));

    // A single undo restores the square, so the subtraction was recorded as one step.
    Undo.undo(data);
    assertEquals(1, rooms(data).size());
    assertEquals(100, totalArea(data), 1e-9);
    assertTrue(rooms(data).get(0).isWalkable(new Point3d(5, 5, 0)));
  }

  @Test
  public void roomDrawnOverAnotherCutsIt() {
    final MerlinData data = new MerlinData();
    draw(data, ADD, 0, 0, 10, 10);
    // The new room takes the overlap from x = 5 to 10: the first room shrinks to 50 m², the second
    // keeps 100 m², and (7, 5) belongs to the second.
    draw(data, ADD, 5, 0, 15, 10);
    assertEquals(2, rooms(data).size());
    assertEquals(50, rooms(data).get(0).getArea().getValue(merlin.geom.Geometry.AREA_UNIT), 1e-9);
    assertEquals(150, totalArea(data), 1e-9);
    assertTrue(rooms(data).get(1).isWalkable(new Point3d(7, 5, 0)));
  }

  @Test
  public void newRoomIsInTheModelBounds() {
    final MerlinData data = new MerlinData();
    draw(data, ADD, 0, 0, 10, 10);
    final AABox bounds = data.geomLocation.getBounds();
    assertEquals(0, bounds.getMinX(), 1e-9);
    assertEquals(10, bounds.getMaxY(), 1e-9);
  }

  @Test
  public void roomOnAnotherFloorIsNotCut() {
    final MerlinData data = new MerlinData();
    draw(data, ADD, 0, 0, 10, 10);
    final EgressRoom upstairs = new EgressRoom("Up", RoomUtil.toModel(List.<Point2d[]> of(new Point2d[] {
        new Point2d(0, 0), new Point2d(5, 0), new Point2d(5, 5), new Point2d(0, 5) }), RoomUtil.floorPlane(3)));
    // The room at height 3 is on another floor, so sub refuses and the ground room keeps its 100
    // m².
    assertFalse(rooms(data).get(0).sub(upstairs, false));
    assertEquals(100, totalArea(data), 1e-9);
  }

  @Test
  public void roomInPiecesHasAPointInside() {
    // Two 5 by 1 strips with a 2 m gap between y = 1 and y = 3. The centre of their bounds, (2.5,
    // 2), lies in the gap, so the test point must come from inside a strip.
    final EgressRoom room = new EgressRoom("Two", RoomUtil.toModel(List.<Point2d[]> of(
        new Point2d[] { new Point2d(0, 0), new Point2d(5, 0), new Point2d(5, 1), new Point2d(0, 1) },
        new Point2d[] { new Point2d(0, 3), new Point2d(5, 3), new Point2d(5, 4), new Point2d(0, 4) }),
        RoomUtil.floorPlane(0)));
    assertTrue(room.isWalkable(room.astarGetTestPoint()));
  }
}
