// Stand-in for the Thunderhead 3D renderer's scene interface (the renderer is not rebuilt): an object the
// scene shows and picks.
package thunderheadeng.scene3d.geom;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.ConvexHull;
import thunderheadeng.geometry.search.ITest;
import thunderheadeng.scene3d.picking.IBoxCollector;
import thunderheadeng.scene3d.picking.IIsectCollector;
import thunderheadeng.scene3d.picking.IIsectFilter;

public interface IDisplayableGeomSrc {
   public DisplayGeom getDisplayGeom(IDisplayProps props);

   public void getAll(IBoxCollector collector, IIsectFilter filter);

   public void pickBox(IBoxCollector collector, IIsectFilter filter, ConvexHull hull);

   public void pickPoints(IIsectCollector collector, IIsectFilter filter, Point3d pos, Point3d dir,
         Vector3d up, ITest<AABox> cancel);
}
