// Stand-in for the Thunderhead geometry library (not available): a 3D curve over t in [0, 1].
package thunderheadeng.geometry;

import java.io.Serializable;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;

public interface IParametric3D extends Serializable {
   public Point3d get(double t);

   public boolean isLinear();

   /** The curve in the plane's 2D frame; worldToLocal is Util.getWorldToLocalXform(plane). */
   public IParametric2D projectToPlane(Plane3d plane, Matrix4d worldToLocal);
}
