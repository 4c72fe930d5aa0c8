/*
 * Builds a small egress model in code, hands it to RunInferno.prepareEngine, and checks both a
 * full run and a refusal. The model helper adds two 5 m by 5 m rooms and their doors inside one
 * undo step. It then places three occupants and points the model's filename into a temporary
 * folder, which is where the run's output files are looked for. A helper thread answers the modal
 * message shown when no exit exists. A third test drives RunSimDlg state changes from two threads
 * and checks the button that ends up drawn.
 */
package merlin.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;

import merlin.MerlinApp;
import merlin.builders.DoorBuilder;
import merlin.builders.NewCompUtil;
import merlin.data.MerlinData;
import merlin.data.egress.agents.EgressAgent;
import merlin.data.egress.agents.OccLocation;
import merlin.data.egress.agents.OccProfile;
import merlin.data.egress.geom.EgressRoom;
import merlin.data.egress.geom.RoomUtil;
import merlin.gui.RunSimDlg;

import org.jscience.physics.units.SI;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import thunderheadeng.units.UnitPoint3D;

/** A two-room model run through prepareEngine and the engine to the end. */
public class RunInfernoTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Adds a room spanning x0 to x1 along x and 0 to 5 m along y, on the floor plane at height 0.
   */
  private static void room(MerlinData data, String name, double x0, double x1) {
    NewCompUtil.addEgressComp(data, new EgressRoom(name, RoomUtil.toModel(List.<Point2d[]> of(new Point2d[] {
        new Point2d(x0, 0), new Point2d(x1, 0), new Point2d(x1, 5), new Point2d(x0, 5) }), RoomUtil.floorPlane(0))));
  }

  /**
   * Places a door as a click of the door tool at (x, y) would, then adds the door the search found
   * to the model.
   */
  private static void door(MerlinData data, double x, double y) {
    DoorBuilder b = new DoorBuilder(data);
    b.setP1(new UnitPoint3D(x, y, 0, SI.METER));
    NewCompUtil.addEgressComp(data, b.getSearchResult().door);
  }

  /** Rooms 0-5 and 5-10 m joined by a door, three occupants in the first; an exit door if asked. */
  private MerlinData model(MerlinApp app, boolean exit) throws Exception {
    MerlinData data = app.getData();
    Undo.begin("model");
    room(data, "Room00", 0, 5);
    room(data, "Room01", 5, 10);
    // 5.05 lies just off the shared wall at x = 5, near enough for the door search to join the two
    // rooms; the second door at x = 10 sits on the outer wall of Room01.
    door(data, 5.05, 2.5);
    if (exit)
      door(data, 10, 2.5);
    Undo.end(data);
    // Occupants stand at (1,1), (2,2) and (3,3), all inside Room00, so each must pass both doors
    // to leave.
    for (int i = 0; i < 3; ++i) {
      EgressAgent occ = new EgressAgent(new OccProfile(data.profiles.getMembers().get(0)),
          data.behaviors.getMembers().get(0));
      occ.setName("Occ0" + i);
      data.agents.add(occ);
      occ.setLocation(new OccLocation(new Point3d(1 + i, 1 + i, 0)));
      occ.updateTopo();
    }
    // The output files checked below are named from this path: two_rooms.pfr,
    // two_rooms_summary.txt and two_rooms_doors.csv, all in the same folder.
    data.filename = new File(tmp.getRoot(), "two_rooms.pth").getPath();
    return data;
  }

  @Test
  public void occupantsWalkOutAndResultsAreWritten() throws Exception {
    MerlinApp app = new MerlinApp();
    RunInferno.InfernoData inf = RunInferno.prepareEngine(app, model(app, true), null, false);
    inf.engine.run();
    inf.engine.waitUntilFinished(50);

    File dir = tmp.getRoot();
    String pfr = new String(Files.readAllBytes(new File(dir, "two_rooms.pfr").toPath()));
    assertTrue(pfr.contains("summary=two_rooms_summary.txt"));
    String summary = new String(Files.readAllBytes(new File(dir, "two_rooms_summary.txt").toPath()));
    assertTrue(summary, summary.contains("Total occupants: 3"));
    assertTrue(summary, summary.contains("Occupants exited: 3"));
    List<String> doors = Files.readAllLines(new File(dir, "two_rooms_doors.csv").toPath());
    // Only the last row of the door CSV is read; the test expects 3 in its second and third
    // columns.
    String[] last = doors.get(doors.size() - 1).split(",");
    assertEquals("3", last[1]);
    assertEquals("3", last[2]);
  }

  @Test
  public void modelWithoutExitIsRefused() throws Exception {
    MerlinApp app = new MerlinApp();
    MerlinData data = model(app, false);
    // A one-element array, so the helper thread's lambda can hand back the message it saw.
    String[] msg = new String[1];
    Thread answer = new Thread(() -> {
      // Polls every 50 ms, at most 200 times (about 10 seconds), and stops as soon as a message
      // has been captured.
      for (int i = 0; i < 200 && msg[0] == null; ++i) {
        for (Window w : Window.getWindows())
          if (w instanceof JDialog && w.isShowing() && ((JDialog)w).getContentPane().getComponent(0) instanceof JOptionPane) {
            JOptionPane pane = (JOptionPane)((JDialog)w).getContentPane().getComponent(0);
            msg[0] = String.valueOf(pane.getMessage());
            // OK is pressed on the event thread, which closes the modal dialog that prepareEngine
            // is waiting on.
            SwingUtilities.invokeLater(() -> pane.setValue(JOptionPane.OK_OPTION));
          }
        try {
          Thread.sleep(50);
        } catch (InterruptedException e) {
          return;
        }
      }
    });
    answer.start();
    try {
      RunInferno.prepareEngine(app, data, null, false);
      fail("ran without an exit");
    } catch (CancelledException e) {
      // The join makes sure the helper has finished writing msg before it is read.
      answer.join();
      assertTrue(msg[0], msg[0].contains("Simulation requires at least one exit door."));
    }
  }

  /** The engine thread's report, queued before a Pause that the event thread has drawn, does not undo it. */
  @Test
  public void pauseIsNotOverdrawnByEarlierReport() throws Exception {
    RunSimDlg[] dlg = new RunSimDlg[1];
    SwingUtilities.invokeAndWait(() -> {
      dlg[0] = new RunSimDlg(null);
      dlg[0].setState(RunSimDlg.RUNNING);
      // Calls setState from a thread other than the event thread, as the running engine does;
      // joining that thread before the PAUSED call makes its call happen first.
      Thread engine = new Thread(() -> dlg[0].setState(RunSimDlg.RUNNING));
      engine.start();
      try {
        engine.join();
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
      dlg[0].setState(RunSimDlg.PAUSED);
    });
    // An empty task on the event thread lets anything queued by the earlier calls run before the
    // button text is read.
    SwingUtilities.invokeAndWait(() -> { });
    assertEquals("Resume", ((JButton) dlg[0].getButtonPanel().getComponent(0)).getText());
  }
}
