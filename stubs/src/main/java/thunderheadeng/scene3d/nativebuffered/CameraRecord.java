// Stand-in for the Thunderhead 3D renderer's camera state (the renderer is not rebuilt): a saved view.
package thunderheadeng.scene3d.nativebuffered;

import java.io.Serializable;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

public class CameraRecord implements Serializable {

   private static final long serialVersionUID = 1L;

   /** OrthoCamera.FrustumRecord or PerspectiveCamera.FrustumRecord */
   public interface Frustum extends Serializable {
   }

   public final Frustum frustum;
   /** eye position */
   public final Point3d loc;
   /** point looked at */
   public final Point3d ref;
   public final Vector3d up;
   public final double zoom;
   /** the point zoomed about */
   public final Point3d zoomLoc;

   public CameraRecord(Frustum frustum, Point3d loc, Point3d ref, Vector3d up, double zoom, Point3d zoomLoc)
   {
      this.frustum = frustum;
      this.loc = new Point3d(loc);
      this.ref = new Point3d(ref);
      this.up = new Vector3d(up);
      this.zoom = zoom;
      this.zoomLoc = new Point3d(zoomLoc);
   }
}
