// Stand-in for the Thunderhead 3D renderer's display properties (the renderer is not rebuilt): how a primitive is shown.
package thunderheadeng.scene3d.geom;

import java.awt.Color;

public interface IDisplayProps {
   /** the material, or null */
   public IMaterial getMaterial();

   public Color getColor();
}
