// Stand-in for the Thunderhead 3D renderer's picking (the renderer is not rebuilt): the kind of geometry picked.
package thunderheadeng.scene3d.picking;

public enum GeomType {
   FACE
}
