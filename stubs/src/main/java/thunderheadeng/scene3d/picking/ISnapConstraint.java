// Stand-in for the Thunderhead 3D renderer's picking (the renderer is not rebuilt): limits where a drag may snap.
package thunderheadeng.scene3d.picking;

public interface ISnapConstraint {
}
