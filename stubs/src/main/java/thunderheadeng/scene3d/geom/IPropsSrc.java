// Stand-in for the Thunderhead 3D renderer's display properties (the renderer is not rebuilt): props by primitive.
package thunderheadeng.scene3d.geom;

public interface IPropsSrc {
   /** the display props of primitive number prim */
   public IDisplayProps get(int prim);
}
