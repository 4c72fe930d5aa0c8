package merlin.geom;

import java.awt.geom.Path2D;
import java.util.List;

import javax.vecmath.Point2d;

import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

/** The units the model geometry is stored in, and plan-view helpers. */
public class Geometry {
  public static final Unit LENGTH_UNIT = SI.METER;
  public static final Unit AREA_UNIT = SI.METER.pow(2);

  /** An open path through the points, in order. */
  public static Path2D.Double pointsToPath(List<Point2d> pts) {
    final Path2D.Double path = new Path2D.Double();
    for (int i = 0; i < pts.size(); ++i) {
      final Point2d p = pts.get(i);
      if (i == 0) {
        path.moveTo(p.x, p.y);
      } else {
        path.lineTo(p.x, p.y);
      }
    }
    return path;
  }
}
