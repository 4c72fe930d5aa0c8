// Stand-in for the Thunderhead 3D renderer's materials (the renderer is not rebuilt): how a material looks.
package thunderheadeng.scene3d.geom;

import java.awt.Color;
import java.io.Serializable;

public interface IMatAttrs extends Serializable {
   public Color getColor(MatChannel channel);

   /** the channel's texture, or null */
   public Texture getTexture(MatChannel channel);
}
