/*
 * Drives whole application instances: the model a new MerlinApp starts with, an undoable New, an
 * edit run through UIHook, and reopening a saved file from the recent files menu. Each test builds
 * its own MerlinApp and checks the data it exposes.
 */
package merlin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.vecmath.Point2d;

import merlin.actions.AMerlinOp;
import merlin.actions.AddObject;
import merlin.actions.New;
import merlin.actions.Save;
import merlin.actions.UIHook;
import merlin.actions.Undo;
import merlin.data.MerlinData;
import merlin.data.egress.Floor;
import merlin.data.egress.geom.EgressRoom;
import merlin.data.egress.geom.RoomUtil;
import merlin.geom.Geometry;
import thunderheadeng.units.UnitDouble;

import org.junit.Test;

public class MerlinAppTest
{
	@Test
	public void startBuildsNewModel()
	{
		MerlinData md = new MerlinApp().getData();
		assertEquals(1, md.floors.getMembers().size());
		assertEquals(0, md.floors.getActive().getWorkingZ().getValue(Geometry.LENGTH_UNIT), 0);
		assertEquals(1, md.profiles.getMembers().size());
		assertEquals(1, md.behaviors.getMembers().size());
		assertEquals("Room00", md.roomNameGen.getCurrentName());
		assertFalse(md.modified);
	}

	@Test
	public void newModelPutsItsFloorAtZeroUndoably()
	{
		MerlinData md = new MerlinApp().getData();
		Floor high = new Floor("Floor 3.0 m", new UnitDouble(3, Geometry.LENGTH_UNIT));
		md.floors.add(high);
		md.floors.setActive(high);
		// Removing the original floor leaves only the 3 m floor, so the checks below show that New
		// replaces the floors and does not add to them.
		md.floors.remove(md.floors.getMembers().get(0));
		// Wrapping New in begin and end makes the whole replacement one undo step.
		Undo.begin("Import");
		New.newModel(null, md);
		Undo.end(md);
		assertEquals(List.of(md.floors.getActive()), md.floors.getMembers());
		assertEquals(0, md.floors.getActive().getWorkingZ().getValue(Geometry.LENGTH_UNIT), 0);

		// Undoing that single step must bring back the 3 m floor as the only floor and as the
		// active one.
		Undo.undo(md);
		assertEquals(List.of(high), md.floors.getMembers());
		assertTrue(md.floors.getActive() == high);
	}

	@Test
	public void undoRevertsEditMadeThroughUIHook()
	{
		MerlinApp app = new MerlinApp();
		Floor floor = app.getData().floors.getActive();
		EgressRoom room = new EgressRoom("Room00", RoomUtil.toModel(List.<Point2d[]> of(new Point2d[] {
			new Point2d(0, 0), new Point2d(4, 0), new Point2d(4, 4), new Point2d(0, 4) }), RoomUtil.floorPlane(0)));
		// The op opens its own undo step, so the checks below show that UIHook keeps the step the
		// op recorded.
		UIHook.run(null, "test", new AMerlinOp() {
			@Override
			public void run(MerlinApp a, MerlinData data)
			{
				Undo.begin("New Room");
				AddObject.add(data, floor, floor.getMembers().size(), room);
				Undo.end(data);
			}
		}, 0);
		assertTrue(floor.contains(room));
		assertEquals("New Room", Undo.getUndoName());

		Undo.undo(app.getData());
		assertFalse(floor.contains(room));
		// After the undo, there is no step left to name.
		assertNull(Undo.getUndoName());
	}

	@Test
	public void reopensRecentFileWithCommaInPath() throws Exception
	{
		// The comma in the file name checks that the recent file entry keeps the whole path and is
		// not split at the comma.
		File file = new File(Files.createTempDirectory("recent").toFile(), "a,b.pth");
		MerlinApp app = new MerlinApp();
		MerlinData saved = app.getData();
		saved.filename = file.getPath();
		assertTrue(Save.saveToFile(app, saved, false));
		// The window and its menus are built and clicked on the Swing event thread.
		SwingUtilities.invokeAndWait(() -> {
			app.showMainWindow();
			JMenu fileMenu = app.getMainFrame().getJMenuBar().getMenu(0);
			fileMenu.setSelected(true);
			// The recent files submenu is the last item of the File menu, and its first item is
			// the file just saved.
			JMenu recent = (JMenu) fileMenu.getItem(fileMenu.getItemCount() - 1);
			JMenuItem item = recent.getItem(0);
			assertEquals(file.getPath(), item.getText());
			item.doClick();
			app.getMainFrame().dispose();
		});
		// Clicking the entry loads the file into a new data object that carries the same file
		// name.
		assertTrue(app.getData() != saved);
		assertEquals(file.getPath(), app.getData().filename);
	}
}
