// Stand-in for the maker's GUI library (thunderheadeng.gui.ImageBtn): a button showing a thumbnail of an image;
// the image is what the button edits.
package thunderheadeng.gui;

import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JButton;

import thunderheadeng.image.IImage;

public class ImageBtn extends JButton implements Modifiable {
    private IImage d_image;

    public IImage getImage() { return d_image; }

    public void setImage(IImage image) {
        d_image = image;
        setIcon(image == null ? null
                : new ImageIcon(image.toBufferedImage().getScaledInstance(64, 64, Image.SCALE_SMOOTH)));
    }
}
