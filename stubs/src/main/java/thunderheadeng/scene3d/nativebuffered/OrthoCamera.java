// Stand-in for the Thunderhead 3D renderer's orthographic camera (the renderer is not rebuilt): its saved frustum.
package thunderheadeng.scene3d.nativebuffered;

public class OrthoCamera {

   public static class FrustumRecord implements CameraRecord.Frustum {

      private static final long serialVersionUID = 1L;

      /** the height of the world seen */
      public final double worldHeight;

      public FrustumRecord(double worldHeight)
      {
         this.worldHeight = worldHeight;
      }
   }
}
