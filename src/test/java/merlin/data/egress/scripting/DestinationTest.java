/*
 * Builds two rooms 2 m apart, with an exit door only on the left room's outer wall. It then asks a
 * new behaviour's exit destination which rooms cannot reach an exit. The left room yields no
 * unreachable record. The right room, which no door connects, yields a critical SimError naming
 * both the behaviour and that room.
 */
package merlin.data.egress.scripting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.jscience.physics.units.SI;
import org.junit.Test;

import merlin.actions.Undo;
import merlin.builders.DoorBuilder;
import merlin.builders.NewCompUtil;
import merlin.builders.RoomGeomBuilder;
import merlin.data.MerlinData;
import merlin.data.egress.SimError;
import merlin.data.egress.geom.EgressRoom;
import merlin.data.egress.geom.RoomTestUtil;

import thunderheadeng.units.UnitPoint3D;

/** The exits of a behaviour must be reachable through the doors. */
public class DestinationTest {
  @Test
  public void exitBehindNoDoorIsUnreachable() {
    final MerlinData data = new MerlinData();
    RoomTestUtil.draw(data, RoomGeomBuilder.BooleanOp.ADD, 0, 0, 10, 10);
    // The rooms do not touch, since the span from 10 to 12 m is empty, so no door can join them.
    RoomTestUtil.draw(data, RoomGeomBuilder.BooleanOp.ADD, 12, 0, 20, 10);
    final DoorBuilder exit = new DoorBuilder(data);
    // x = 0 is the left room's outer wall, so the door found there is an exit.
    exit.setP1(new UnitPoint3D(0, 5, 0, SI.METER));
    Undo.begin("exit");
    NewCompUtil.addEgressComp(data, exit.getSearchResult().door);
    Undo.end(data);
    final Behavior beh = new Behavior("b");
    data.behaviors.add(beh);

    final EgressRoom withExit = data.floors.getDeepMembers(EgressRoom.class).get(0);
    final EgressRoom shut = data.floors.getDeepMembers(EgressRoom.class).get(1);
    assertNull(beh.getExitDestination().getUnreachable(withExit));
    final SimError err = beh.getExitDestination().getUnreachable(shut).getError(beh);
    assertEquals(SimError.Level.CRITICAL, err.level);
    assertTrue(err.causeObjs.contains(beh));
    assertTrue(err.cause.contains(shut.getName()));
  }
}
