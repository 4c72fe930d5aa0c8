// Stand-in for the maker's image library (thunderheadeng.image.Image): an image read with ImageIO, kept as ARGB
// pixels (so it serializes with the model) and written as PNG.
package thunderheadeng.image;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

import thunderheadeng.io.streamsrc.IStreamSrc;

public class Image implements IImage {
    private final String d_filename;
    private final int d_width, d_height;
    private final int[] d_argb;
    private transient BufferedImage d_image;

    public Image(String filename, BufferedImage img) {
        d_filename = filename;
        d_width = img.getWidth();
        d_height = img.getHeight();
        d_argb = img.getRGB(0, 0, d_width, d_height, null, 0, d_width);
    }

    /** Reads the image named file from src. */
    public static Image load(String file, IStreamSrc src) throws IOException {
        try (InputStream in = src.openStream()) {
            BufferedImage img = ImageIO.read(in);
            if (img == null)
                throw new IOException("Not a readable image: " + file);
            return new Image(file, img);
        }
    }

    @Override public String getFilename() { return d_filename; }

    @Override public int getWidth() { return d_width; }

    @Override public int getHeight() { return d_height; }

    @Override
    public BufferedImage toBufferedImage() {
        if (d_image == null) {
            d_image = new BufferedImage(d_width, d_height, BufferedImage.TYPE_INT_ARGB);
            d_image.setRGB(0, 0, d_width, d_height, d_argb, 0, d_width);
        }
        return d_image;
    }

    @Override
    public void save(String path, int format) {
        if (format != PNG)
            throw new IllegalArgumentException("Unknown image format " + format);
        try {
            ImageIO.write(toBufferedImage(), "png", new File(path));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
