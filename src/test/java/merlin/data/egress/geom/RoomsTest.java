package merlin.data.egress.geom;

import static merlin.builders.RoomGeomBuilder.BooleanOp.ADD;
import static merlin.builders.RoomGeomBuilder.BooleanOp.SUBTRACT;
import static merlin.data.egress.geom.RoomTestUtil.draw;
import static merlin.data.egress.geom.RoomTestUtil.rooms;
import static merlin.data.egress.geom.RoomTestUtil.totalArea;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.vecmath.Point3d;

import org.junit.Test;

import merlin.actions.Undo;
import merlin.data.MerlinData;

/** Issue 5: drawing rooms and subtracting areas. */
public class RoomsTest {
  @Test
  public void subtractAcrossTheMiddleLeavesTwoRooms() {
    final MerlinData data = new MerlinData();
    draw(data, ADD, 0, 0, 10, 10);
    assertEquals(100, totalArea(data), 1e-9);

    draw(data, SUBTRACT, -1, 4, 11, 6);
    assertEquals(2, rooms(data).size());
    assertEquals(40, rooms(data).get(0).getArea().getValue(merlin.geom.Geometry.AREA_UNIT), 1e-9);
    assertEquals(80, totalArea(data), 1e-9);
    assertFalse(rooms(data).get(0).isWalkable(new Point3d(5, 5, 0)));

    Undo.undo(data);
    assertEquals(1, rooms(data).size());
    assertEquals(100, totalArea(data), 1e-9);
    assertTrue(rooms(data).get(0).isWalkable(new Point3d(5, 5, 0)));
  }

  @Test
  public void roomDrawnOverAnotherCutsIt() {
    final MerlinData data = new MerlinData();
    draw(data, ADD, 0, 0, 10, 10);
    draw(data, ADD, 5, 0, 15, 10);
    assertEquals(2, rooms(data).size());
    assertEquals(50, rooms(data).get(0).getArea().getValue(merlin.geom.Geometry.AREA_UNIT), 1e-9);
    assertEquals(150, totalArea(data), 1e-9);
    assertTrue(rooms(data).get(1).isWalkable(new Point3d(7, 5, 0)));
  }
}
