// Stand-in for the Thunderhead 3D renderer's perspective camera (the renderer is not rebuilt): its saved frustum.
package thunderheadeng.scene3d.nativebuffered;

public class PerspectiveCamera {

   public static class FrustumRecord implements CameraRecord.Frustum {

      private static final long serialVersionUID = 1L;

      /** the field of view, degrees */
      public final double fov;

      public FrustumRecord(double fov)
      {
         this.fov = fov;
      }
   }
}
