/*
 * Checks the three ways SetZAction moves a room in z by calling its private static setZ through
 * reflection. The property set passed in is built the way the Set Z dialog would fill it. Each
 * call is bracketed by Undo.begin and Undo.end, so every move becomes one undo step.
 */
package merlin.actions;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.List;

import javax.vecmath.Point2d;

import merlin.MerlinApp;
import merlin.data.MerlinData;
import merlin.data.egress.geom.EgressRoom;
import merlin.data.egress.geom.RoomUtil;
import merlin.gui.SetZDialog;

import org.jscience.physics.units.SI;
import org.junit.Test;

import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.IPropertySet;
import thunderheadeng.util.PropertySet;

public class SetZActionTest
{
	/**
	 * Only the value property matching opt is set; the multiple offset is always 0 here.
	 */
	private static void setZ(MerlinApp app, EgressRoom room, SetZDialog.MoveOption opt, IPropertySet.Prop<UnitDouble> prop,
		double metres) throws Exception
	{
		IPropertySet props = new PropertySet();
		props.set(SetZDialog.PROP_MOVE_OPTION, opt);
		props.set(prop, new UnitDouble(metres, SI.METER));
		props.set(SetZDialog.PROP_MULTIPLE_OFFSET, new UnitDouble(0, SI.METER));
		Method m = SetZAction.class.getDeclaredMethod("setZ", MerlinApp.class, MerlinData.class, Collection.class, IPropertySet.class);
		m.setAccessible(true);
		Undo.begin("Set Z");
		m.invoke(null, app, app.getData(), List.of(room), props);
		Undo.end(app.getData());
	}

	@Test
	public void movesRoomAbsoluteRelativeAndToMultiple() throws Exception
	{
		MerlinApp app = new MerlinApp();
		EgressRoom room = new EgressRoom("Room00", RoomUtil.toModel(List.<Point2d[]> of(new Point2d[] {
			new Point2d(0, 0), new Point2d(4, 0), new Point2d(4, 4), new Point2d(0, 4) }), RoomUtil.floorPlane(0)));
		app.getData().floors.getActive().add(room);

		setZ(app, room, SetZDialog.MoveOption.MOVE_ABS, SetZDialog.PROP_MOVE_TO_LOCATION, 3);
		assertEquals(3, room.getBounds().getMinZ(), 1e-9);
		setZ(app, room, SetZDialog.MoveOption.MOVE_REL, SetZDialog.PROP_OFFSET_LOCATION, -1);
		assertEquals(2, room.getBounds().getMinZ(), 1e-9);
		// With a scale of 2 and offset 0, a room already at z = 2 stays at 2, and min and max z
		// both read 2 because the room is flat.
		setZ(app, room, SetZDialog.MoveOption.MOVE_TO_MULTIPLE, SetZDialog.PROP_MULTIPLE_SCALE, 2);
		assertEquals(2, room.getBounds().getMinZ(), 1e-9);
		assertEquals(2, room.getBounds().getMaxZ(), 1e-9);

		// Two undos revert the multiple move and the relative move, which brings the room back to
		// the absolute 3.
		Undo.undo(app.getData());
		Undo.undo(app.getData());
		assertEquals(3, room.getBounds().getMinZ(), 1e-9);
	}
}
