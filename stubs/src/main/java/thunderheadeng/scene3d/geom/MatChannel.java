// Stand-in for the Thunderhead 3D renderer's materials (the renderer is not rebuilt): a material's colour channels.
package thunderheadeng.scene3d.geom;

public enum MatChannel {
   DIFFUSE
}
