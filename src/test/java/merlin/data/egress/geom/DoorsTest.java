/*
 * Places doors with DoorBuilder around two 10 m square rooms that share the wall at x = 10. The
 * tests check which rooms a door joins, its width, and when no door is found. click mimics the
 * door tool: it sets the click point and returns the door found, or null when the search finds
 * nothing.
 */
package merlin.data.egress.geom;

import static merlin.builders.RoomGeomBuilder.BooleanOp.ADD;
import static merlin.data.egress.geom.RoomTestUtil.draw;
import static merlin.data.egress.geom.RoomTestUtil.rooms;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;

import org.jscience.physics.units.SI;
import org.junit.Before;
import org.junit.Test;

import merlin.actions.Undo;
import merlin.builders.DoorBuilder;
import merlin.builders.NewCompUtil;
import merlin.data.MerlinData;
import merlin.geom.Geometry;

import thunderheadeng.units.UnitPoint3D;

/** Doors found from a click on the door tool. */
public class DoorsTest {
  private MerlinData data;
  private EgressRoom left;
  private EgressRoom right;

  @Before
  public void twoRoomsSharingAnEdge() {
    data = new MerlinData();
    draw(data, ADD, 0, 0, 10, 10);
    draw(data, ADD, 10, 0, 20, 10);
    left = rooms(data).get(0);
    right = rooms(data).get(1);
  }

  private EgressDoor click(double x, double y) {
    final DoorBuilder b = new DoorBuilder(data);
    b.setP1(new UnitPoint3D(x, y, 0, SI.METER));
    return b.getSearchResult() == null ? null : b.getSearchResult().door;
  }

  @Test
  public void clickOnSharedEdgeJoinsTheRooms() {
    // A click 0.05 m off the shared wall is still close enough to find it.
    final EgressDoor door = click(10.05, 5);
    assertTrue(door.isThin());
    assertEquals(new HashSet<>(Arrays.asList(left, right)),
        new HashSet<>(Arrays.asList(door.getRoom1(), door.getRoom2())));
    // The default width is 32 inches, which is 0.8128 m.
    assertEquals(32 * 0.0254, door.getUDWidth().getValue(Geometry.LENGTH_UNIT), 1e-9);

    Undo.begin("door");
    NewCompUtil.addEgressComp(data, door);
    Undo.end(data);
    assertTrue(left.getConnections().contains(door));
    // A door joining two rooms is not an exit, so the model still has none.
    assertTrue(data.getAllExits().isEmpty());
  }

  @Test
  public void clickOnOuterEdgeMakesAnExit() {
    // The click is near the corner at y = 10, so the door must be shifted down to stay on the
    // edge.
    final EgressDoor door = click(0, 9.9);
    assertSame(left, door.getRoom1());
    assertNull(door.getRoom2());
    // pushed along the edge so that it fits
    assertTrue(door.getEndPoints()[0].y <= 10 && door.getEndPoints()[1].y <= 10);
  }

  @Test
  public void clickFarFromEdgesFindsNoDoor() {
    // (5, 5) is 5 m from every wall of the left room; (50, 50) is outside both rooms.
    assertNull(click(5, 5));
    assertNull(click(50, 50));
  }
}
