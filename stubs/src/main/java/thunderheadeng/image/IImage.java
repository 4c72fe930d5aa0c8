// Stand-in for the maker's image library (thunderheadeng.image.IImage): a named raster image kept in the model.
package thunderheadeng.image;

import java.awt.image.BufferedImage;
import java.io.Serializable;

public interface IImage extends Serializable {
    /** Format number of save: PNG. */
    int PNG = 1;

    /** The file the image was loaded from. */
    String getFilename();

    int getWidth();

    int getHeight();

    BufferedImage toBufferedImage();

    /** Writes the image to path in the format (only PNG is known); failures are UncheckedIOExceptions. */
    void save(String path, int format);
}
