// Stand-in for the Thunderhead geometry library (not available): a scene node: a geometry object and its transform.
package thunderheadeng.geometry.objs.node;

import java.io.Serializable;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.geometry.objs.transform.ITransform;

public interface IGeomNode extends Serializable {
   /** The geometry object, before the node's transform. */
   public IGeom getLocalGeom();

   /** This node moved by xform (xform applied after the node's own transform). */
   public IGeomNode transform(ITransform xform);

   /** A node whose geometry has the transform applied, with the identity transform. */
   public IGeomNode flatten();

   /** Adds the transformed geometry's bounds to box and returns box. */
   public AABox getBoundingBox(AABox box);

   public int getNumPrims(int maxPrims);
}
