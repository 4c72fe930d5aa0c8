/*
 * Tests model reading in two ways. The first serializes an occupant profile and reads it back
 * through MerlinOIS for a given file version. The second builds a small model with one room, one
 * door, a copied profile and one occupant. It saves that model to a temporary file with
 * Save.saveToFile and reads it back with MerlinIO.readModel. It then checks that names, values and
 * object identities survive the round trip.
 */
package merlin.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.List;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;

import merlin.MerlinApp;
import merlin.actions.Save;
import merlin.actions.Undo;
import merlin.builders.DoorBuilder;
import merlin.builders.NewCompUtil;
import merlin.data.MerlinData;
import merlin.data.egress.agents.EgressAgent;
import merlin.data.egress.agents.OccLocation;
import merlin.data.egress.agents.OccProfile;
import merlin.data.egress.geom.EgressDoor;
import merlin.data.egress.geom.EgressRoom;
import merlin.data.egress.geom.RoomUtil;
import merlin.data.egress.scripting.Behavior;
import merlin.data.stat.ConstantCurve;
import merlin.data.stat.ICurve;

import org.jscience.physics.units.NonSI;
import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;
import org.junit.Test;

import thunderheadeng.units.UnitDouble;
import thunderheadeng.units.UnitPoint3D;

public class MerlinIOTest
{
	/** A profile whose door preference (a fraction) is 0.8, read from a file of the given version. */
	private static double readDoorPref(int version) throws IOException, ClassNotFoundException
	{
		// Writes with a plain ObjectOutputStream and reads with MerlinOIS, so only the version
		// number passed in changes how the value is read.
		final OccProfile prof = new OccProfile();
		prof.setProperty(OccProfile.PROP_CURR_DOOR_PREF, new ConstantCurve(new UnitDouble(0.8, Unit.ONE)));
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try(ObjectOutputStream out = new ObjectOutputStream(bytes))
		{
			out.writeObject(prof);
		}
		final OccProfile read = (OccProfile)new MerlinOIS(new ByteArrayInputStream(bytes.toByteArray()), version)
				.readObject();
		final ICurve pref = read.getProperty(OccProfile.PROP_CURR_DOOR_PREF);
		// Read in percent, so the stored fraction 0.8 comes back as 80 when it is not converted.
		return pref.getMax().getValue(NonSI.PERCENT);
	}

	@Test
	public void doorPreferenceOfOldFilesIsInverted() throws Exception
	{
		// For the old version the value comes back as 20, which is (1 − 0.8) × 100, so the
		// preference is inverted; the newer version keeps 80.
		assertEquals(20, readDoorPref(MerlinIO.Version.VER_0004.value()), 1e-9);
		assertEquals(80, readDoorPref(MerlinIO.Version.VER_0028.value()), 1e-9);
	}

	@Test
	public void savedModelReadsBackTheSame() throws Exception
	{
		final MerlinApp app = new MerlinApp();
		final MerlinData data = app.getData();
		Undo.begin("model");
		// A 10 × 10 square on floor 0; the door point (0, 5, 0) below is the midpoint of its x = 0
		// edge.
		NewCompUtil.addEgressComp(data, new EgressRoom("Room00", RoomUtil.toModel(List.<Point2d[]> of(new Point2d[] {
			new Point2d(0, 0), new Point2d(10, 0), new Point2d(10, 10), new Point2d(0, 10)}), RoomUtil.floorPlane(0))));
		// Built after the room has been added, so the door search can find that room's edge.
		final DoorBuilder doors = new DoorBuilder(data);
		doors.setP1(new UnitPoint3D(0, 5, 0, SI.METER));
		NewCompUtil.addEgressComp(data, doors.getSearchResult().door);
		Undo.end(data);
		// A copy of the first default profile, added after it, so the read model has 2 profiles
		// with Kids at index 1.
		final OccProfile kids = new OccProfile(data.profiles.getMembers().get(0));
		kids.setName("Kids");
		kids.setProperty(OccProfile.PROP_CURR_DOOR_PREF, new ConstantCurve(new UnitDouble(50, NonSI.PERCENT)));
		data.profiles.add(kids);
		final EgressAgent occ = new EgressAgent(new OccProfile(kids), data.behaviors.getMembers().get(0));
		occ.setName("Occ00");
		data.agents.add(occ);
		occ.setLocation(new OccLocation(new Point3d(2, 3, 0)));
		occ.updateTopo();

		final File file = File.createTempFile("model", ".pth");
		file.deleteOnExit();
		// The save writes to data.filename, and the read model must report the same path.
		data.filename = file.getPath();
		assertTrue(Save.saveToFile(app, data, false));
		// A successful save clears the modified flag.
		assertFalse(data.modified);

		final MerlinData read = new MerlinIO().readModel(file.getPath());
		assertEquals(file.getPath(), read.filename);
		final EgressRoom room = read.floors.getDeepMembers(EgressRoom.class).get(0);
		assertEquals("Room00", room.getName());
		final EgressDoor door = read.floors.getDeepMembers(EgressDoor.class).get(0);
		// assertSame checks that the door's reference resolves to the room object already read,
		// not to a second copy.
		assertSame(room, door.getRoom1());
		// The door on the room's outer edge is the model's only exit.
		assertEquals(1, read.getAllExits().size());
		assertEquals(2, read.profiles.getMembers().size());
		final OccProfile readKids = read.profiles.getMembers().get(1);
		assertEquals("Kids", readKids.getName());
		final EgressAgent readOcc = (EgressAgent)read.agents.getMembers().get(0);
		assertEquals("Occ00", readOcc.getName());
		assertSame(readKids, readOcc.getProfile().getProfParent());
		assertSame(read.behaviors.getMembers().get(0), readOcc.getBehavior());
		assertSame(room, readOcc.getRoom());
		assertEquals(new Point3d(2, 3, 0), readOcc.getLocation());
		assertEquals(50, readOcc.getProfile().<ICurve> getProperty(OccProfile.PROP_CURR_DOOR_PREF).getMax()
				.getValue(NonSI.PERCENT), 1e-9);
		// The room name generator's state is saved too: after Room00 it reports Room01.
		assertEquals("Room01", read.roomNameGen.getCurrentName());
	}
}
