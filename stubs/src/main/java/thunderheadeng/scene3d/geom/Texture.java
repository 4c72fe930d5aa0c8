// Stand-in for the Thunderhead 3D renderer's materials (the renderer is not rebuilt): an image texture.
package thunderheadeng.scene3d.geom;

import java.io.Serializable;
import java.util.Objects;

import thunderheadeng.image.IImage;

public class Texture implements Serializable {

   private static final long serialVersionUID = 1L;

   public final IImage image;

   public Texture(IImage image)
   {
      this.image = image;
   }

   /** the same image file */
   @Override
   public boolean equals(Object o)
   {
      return o instanceof Texture && Objects.equals(filename(), ((Texture) o).filename());
   }

   @Override
   public int hashCode()
   {
      return Objects.hashCode(filename());
   }

   private String filename()
   {
      return image == null ? null : image.getFilename();
   }
}
