// Stand-in for the Thunderhead 3D renderer's texture mapping (the renderer is not rebuilt): textures laid flat
// from an anchor point, each repeat the material's size.
package thunderheadeng.scene3d.geom;

import java.io.Serializable;
import java.util.function.Function;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;

public class PlanarCoordMapper implements Serializable {

   private static final long serialVersionUID = 1L;

   private final Function<IMaterial, Point2d> d_matSize;
   private final Point3d d_anchor;

   /** matSize must be Serializable to be saved */
   public PlanarCoordMapper(Function<IMaterial, Point2d> matSize, Point3d anchor)
   {
      d_matSize = matSize;
      d_anchor = new Point3d(anchor);
   }
}
