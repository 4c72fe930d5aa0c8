// Stand-in for the Thunderhead 3D renderer's picking (the renderer is not rebuilt): receives picked points.
package thunderheadeng.scene3d.picking;

public interface IIsectCollector {
}
