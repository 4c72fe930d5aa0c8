/*
 * Test helpers that draw axis-aligned rectangles on the z = 0 ground plane through
 * RoomGeomBuilder, list every room under the floors, and add up the room areas.
 */
package merlin.data.egress.geom;

import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.util.List;

import merlin.builders.RoomGeomBuilder;
import merlin.data.MerlinData;
import merlin.geom.Geometry;

import thunderheadeng.geometry.Plane3d;
import thunderheadeng.geometry.Util;
import thunderheadeng.geometry.objs.ShapeGeom;

/** Draws rectangles on the ground as the plan view's room tools do. */
public class RoomTestUtil {
  public static void draw(MerlinData data, RoomGeomBuilder.BooleanOp op, double x0, double y0, double x1,
      double y1) {
    final Plane3d ground = new Plane3d(0, 0, 1, 0);
    final Area rect = new Area(new Rectangle2D.Double(x0, y0, x1 - x0, y1 - y0));
    // The prompt callback returns the default for any question, so building never waits on a user.
    new RoomGeomBuilder(op, (prompt, msg, dflt, options) -> dflt).build(data, null,
        new ShapeGeom.AreaFace(rect, Util.getLocalToWorldXform(ground), Util.getWorldToLocalXform(ground)));
  }

  public static List<EgressRoom> rooms(MerlinData data) {
    // Uses deep members, so rooms nested below the floors are included.
    return data.floors.getDeepMembers(EgressRoom.class);
  }

  public static double totalArea(MerlinData data) {
    double sum = 0;
    for (EgressRoom r : rooms(data)) {
      // Areas are summed in Geometry.AREA_UNIT; a model with no rooms gives 0.
      sum += r.getArea().getValue(Geometry.AREA_UNIT);
    }
    return sum;
  }
}
