/*
 * Draws two rooms side by side, selects both and runs MergeGeom, which merges them only when they
 * touch.
 */
package merlin.data.egress.geom;

import static merlin.builders.RoomGeomBuilder.BooleanOp.ADD;
import static merlin.data.egress.geom.RoomTestUtil.draw;
import static merlin.data.egress.geom.RoomTestUtil.rooms;
import static merlin.data.egress.geom.RoomTestUtil.totalArea;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import merlin.MerlinApp;
import merlin.actions.geomops.MergeGeom;
import merlin.data.MerlinData;

/** Merging the selected rooms. */
public class MergeTest {
  /** The merge tool follows the program's selection. */
  @BeforeClass
  public static void startProgram() {
    new MerlinApp();
  }

  /**
   * The left room is 10 by 10 and the right one runs from 10 + gap to 25. With gap 0 the areas are
   * 100 and 150; with gap 1 they are 100 and 140.
   */
  private MerlinData select(double gap) {
    final MerlinData data = new MerlinData();
    draw(data, ADD, 0, 0, 10, 10);
    draw(data, ADD, 10 + gap, 0, 25, 10);
    data.selection.set(rooms(data));
    return data;
  }

  @Test
  public void touchingRoomsMergeIntoOne() {
    final MerlinData data = select(0);
    // The merged room keeps the name of the larger room, the 150 m² one.
    final String largest = rooms(data).get(1).getName();
    assertTrue(new MergeGeom().perform(data));
    assertEquals(1, rooms(data).size());
    assertEquals(250, totalArea(data), 1e-9);
    assertEquals(largest, rooms(data).get(0).getName());
  }

  @Test
  public void roomsApartAreLeftAlone() {
    final MerlinData data = select(1);
    // perform reports false and leaves both rooms and their 240 m² untouched.
    assertFalse(new MergeGeom().perform(data));
    assertEquals(2, rooms(data).size());
    assertEquals(240, totalArea(data), 1e-9);
  }
}
