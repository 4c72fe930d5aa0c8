/*
 * Covers JSON records added through JsonDlg.addJson and how they reach the simulation knowledge
 * base built by InfernoUtil. It also covers finding model elements by name through FindDlg, both
 * as a static search and through the dialog's Find/Next button. The room helper makes 4 m squares
 * along x on the floor plane at 0, so rooms placed 4 m apart share a wall.
 */
package merlin.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.vecmath.Point2d;

import merlin.MerlinApp;
import merlin.actions.InfernoUtil;
import merlin.actions.Undo;
import merlin.builders.DoorBuilder;
import merlin.data.ICompElement;
import merlin.data.JsonObj;
import merlin.data.MerlinData;
import merlin.data.egress.geom.EgressDoor;
import merlin.data.egress.geom.EgressRoom;
import merlin.data.egress.geom.RoomUtil;
import merlin.geom.Geometry;

import org.junit.Test;

import inferno.sim.KB;
import thunderheadeng.gui.guiComboBox;
import thunderheadeng.units.UnitPoint3D;

/** JSON records added through JsonDlg, and Find by name. */
public class JsonFindTest {

  @Test
  public void addJsonIsUndoable() {
    MerlinData md = new MerlinApp().getData();
    JsonObj obj = JsonDlg.addJson(md, null);
    assertTrue(md.json.contains(obj));
    // One undo removes the record, so addJson records it as an undoable step.
    Undo.undo(md);
    assertTrue(md.json.getMembers().isEmpty());
  }

  @Test
  public void jsonReachesTheRunsKB() {
    MerlinApp app = new MerlinApp();
    MerlinData md = app.getData();
    JsonDlg.addJson(md, null).setJson("{\"note\": [1, 2]}");
    // This record is not valid JSON; only the first record appears in the KB's list.
    JsonDlg.addJson(md, null).setJson("{not json");
    KB kb = InfernoUtil.mkInfernoKB(md, InfernoUtil.mkInfernoParam(app, md, new File("."), "t", false), false,
        new ArrayList<>()).kb;
    // Numbers come back as doubles, 1.0 and 2.0.
    assertEquals(List.of(Map.of("note", List.of(1.0, 2.0))), kb.getJson());
  }

  private static EgressRoom room(String name, double x0) {
    return new EgressRoom(name, RoomUtil.toModel(List.<Point2d[]> of(new Point2d[] {
      new Point2d(x0, 0), new Point2d(x0 + 4, 0), new Point2d(x0 + 4, 4), new Point2d(x0, 4) }), RoomUtil.floorPlane(0)));
  }

  @Test
  public void findsRoomsByName() {
    MerlinApp app = new MerlinApp();
    MerlinData md = app.getData();
    EgressRoom r0 = room("Room00", 0), r1 = room("Room01", 4);
    md.floors.getActive().add(r0);
    md.floors.getActive().add(r1);
    DoorBuilder doors = new DoorBuilder(md);
    // (4, 2) is on the wall shared by the two rooms, and addDoor adds the door found there.
    doors.setP1(new UnitPoint3D(4, 2, 0, Geometry.LENGTH_UNIT));
    doors.addDoor(null);
    assertEquals(1, md.floors.getDeepMembers(EgressDoor.class).size());

    // A partial name matches both rooms; the door added above is not among the two results.
    Collection<ICompElement> rooms = FindDlg.find(md, "Room");
    assertEquals(2, rooms.size());
    assertTrue(rooms.contains(r0) && rooms.contains(r1));
    assertTrue(FindDlg.find(md, "Kitchen").isEmpty());
  }

  /**
   * Depth-first search of the component tree. When text is given, the match is cast to JButton, so
   * text is only passed together with JButton.
   */
  private static Component find(Container c, Class<?> cls, String text) {
    for (Component child : c.getComponents()) {
      if (cls.isInstance(child) && (text == null || text.equals(((JButton) child).getText()))) {
        return child;
      }
      Component found = child instanceof Container ? find((Container) child, cls, text) : null;
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  @Test
  public void findNextSearchesQueryTypedIntoOpenDialog() throws Exception {
    MerlinApp app = new MerlinApp();
    MerlinData md = app.getData();
    EgressRoom r2 = room("Room02", 8);
    md.floors.getActive().add(room("Room00", 0));
    md.floors.getActive().add(room("Room01", 4));
    md.floors.getActive().add(r2);
    // All dialog work runs on the event thread; a failed assertion inside is rethrown by
    // invokeAndWait.
    SwingUtilities.invokeAndWait(() -> {
      FindDlg dlg = new FindDlg(null, md);
      JTextComponent box = (JTextComponent) ((guiComboBox<?>) find(dlg, guiComboBox.class, null)).getEditor()
          .getEditorComponent();
      JButton next = (JButton) find(dlg, JButton.class, "Find/Next");
      box.setText("Room");
      // The query matches all three rooms, yet one click selects a single match.
      next.doClick();
      assertEquals(1, md.selection.get().size());
      box.setText("Room02");
      next.doClick();
      assertEquals(List.of(r2), md.selection.get());
    });
  }
}
