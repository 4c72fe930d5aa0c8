// Stand-in for the Thunderhead 3D renderer's materials (the renderer is not rebuilt): plain material attributes.
package thunderheadeng.scene3d.geom;

import java.awt.Color;
import java.util.EnumMap;
import java.util.Map;
import java.util.Objects;

public class MatAttrs implements IMatAttrs {

   private static final long serialVersionUID = 1L;

   private final Map<MatChannel, Color> d_colors = new EnumMap<MatChannel, Color>(MatChannel.class);
   private final Map<MatChannel, Texture> d_textures = new EnumMap<MatChannel, Texture>(MatChannel.class);

   /** A material of this diffuse colour. */
   public MatAttrs(Color diffuse)
   {
      d_colors.put(MatChannel.DIFFUSE, diffuse);
   }

   @Override
   public Color getColor(MatChannel channel)
   {
      return d_colors.getOrDefault(channel, Color.WHITE);
   }

   @Override
   public Texture getTexture(MatChannel channel)
   {
      return d_textures.get(channel);
   }

   /** equal colours and textures */
   @Override
   public boolean equals(Object o)
   {
      return o instanceof MatAttrs && ((MatAttrs) o).d_colors.equals(d_colors)
            && ((MatAttrs) o).d_textures.equals(d_textures);
   }

   @Override
   public int hashCode()
   {
      return Objects.hash(d_colors, d_textures);
   }
}
