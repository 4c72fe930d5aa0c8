// Stand-in for the maker's image library (thunderheadeng.image.HashableImage): an image whose equality and hash
// are those of its size and pixels; it equals any IImage with the same pixels.
package thunderheadeng.image;

import java.util.Arrays;

public class HashableImage {
    private final IImage d_image;
    private final int[] d_argb;

    public HashableImage(IImage image) {
        d_image = image;
        d_argb = pixels(image);
    }

    private static int[] pixels(IImage img) {
        int w = img.getWidth(), h = img.getHeight();
        return img.toBufferedImage().getRGB(0, 0, w, h, null, 0, w);
    }

    @Override
    public boolean equals(Object o) {
        IImage other = o instanceof HashableImage ? ((HashableImage) o).d_image : o instanceof IImage ? (IImage) o : null;
        return other != null && other.getWidth() == d_image.getWidth() && other.getHeight() == d_image.getHeight()
                && Arrays.equals(d_argb, pixels(other));
    }

    @Override public int hashCode() { return 31 * d_image.getWidth() + Arrays.hashCode(d_argb); }
}
