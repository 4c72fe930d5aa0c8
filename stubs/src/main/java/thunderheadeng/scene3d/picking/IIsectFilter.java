// Stand-in for the Thunderhead 3D renderer's picking (the renderer is not rebuilt): which objects a pick may find.
package thunderheadeng.scene3d.picking;

public interface IIsectFilter {
   public boolean acceptPickObject(Object val);
}
