package merlin.data.material;

import javax.imageio.ImageIO;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import merlin.Intl;
import merlin.data.Composite;

import thunderheadeng.image.IImage;
import thunderheadeng.image.Image;
import thunderheadeng.io.FileSystem;

/**
 * The materials of a model.
 */
public class MaterialDB extends Composite<Material>
{
	static final long serialVersionUID = 1L;

	public MaterialDB(String name)
	{
		super(name);
	}

	/** Whether the material stays when an import makes the model new: New.newModel empties every root, so none does. */
	public boolean isPermanent(Material mat)
	{
		return false;
	}

	/** Filters for the texture images that can be read. */
	public FileFilter[] getFileFilters()
	{
		return new FileFilter[] {
				new FileNameExtensionFilter(Intl.intl("Image Files"), ImageIO.getReaderFileSuffixes())};
	}

	/** The image in the file, or null if it can't be read. */
	public static IImage loadImage(String path)
	{
		try
		{
			return Image.load(path, FileSystem.INSTANCE.getStreamSrc(path, 0));
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}
}
