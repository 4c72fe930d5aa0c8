// Stand-in for the Thunderhead 3D renderer's materials (the renderer is not rebuilt): the attributes of a plain
// coloured material (no textures), as the CAD import makes for each layer.
package thunderheadeng.scene3d.geom;

import java.awt.Color;

public class MatAttrs implements IMatAttrs {

   private static final long serialVersionUID = 1L;

   private final Color d_diffuse;

   public MatAttrs(Color diffuse)
   {
      d_diffuse = diffuse;
   }

   @Override
   public Color getColor(MatChannel channel)
   {
      return d_diffuse;
   }

   @Override
   public Texture getTexture(MatChannel channel)
   {
      return null;
   }

   /** the same colour */
   @Override
   public boolean equals(Object o)
   {
      return o instanceof MatAttrs && ((MatAttrs) o).d_diffuse.equals(d_diffuse);
   }

   @Override
   public int hashCode()
   {
      return d_diffuse.hashCode();
   }
}
