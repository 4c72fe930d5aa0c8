// Stand-in for the Thunderhead 3D renderer's materials (the renderer is not rebuilt): a named material.
package thunderheadeng.scene3d.geom;

import java.io.Serializable;

public interface IMaterial extends Serializable {
   public String getName();

   public IMatAttrs getAttributes();
}
