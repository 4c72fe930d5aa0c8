// Stand-in for the Thunderhead geometry library (not available): a handle that drags a geometry object.
package thunderheadeng.geometry.manip;

import javax.vecmath.Point3d;

import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.geometry.objs.node.IGeomNode;

public interface IHandle {
   /** The handle's own geometry (where it is shown). */
   public IGeomNode getGeom();

   /** The object dragged to currentPos; throws to revert the edit. */
   public IGeom modify(Point3d currentPos) throws Exception;

   /** The object when the drag ends. */
   public IGeom end();
}
