package merlin.data.image;

import javax.vecmath.Matrix4d;

import merlin.data.ICompElement;
import merlin.data.NamedMerlinObj;

import thunderheadeng.image.IImage;

/**
 * A background image of the model: an image placed in the model (its local-to-world transform
 * takes the image's unit square to the model) and drawn with some opacity.
 */
public class BGImage extends NamedMerlinObj implements ICompElement
{
	static final long serialVersionUID = 1L;

	private final IImage d_image;
	private final Matrix4d d_lwXform;
	private final float d_opacity;

	public BGImage(String name, IImage image, Matrix4d lwXform, float opacity)
	{
		super(name);
		d_image = image;
		d_lwXform = new Matrix4d(lwXform);
		d_opacity = opacity;
	}

	public IImage getImage()
	{
		return d_image;
	}

	public Matrix4d getLWXform()
	{
		return new Matrix4d(d_lwXform);
	}

	public float getOpacity()
	{
		return d_opacity;
	}
}
