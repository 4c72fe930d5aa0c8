// Stand-in for the Thunderhead 3D renderer's picking (the renderer is not rebuilt): receives box-picked objects.
package thunderheadeng.scene3d.picking;

public interface IBoxCollector {
}
