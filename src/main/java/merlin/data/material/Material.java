/*
 * A named model material that hands back its display attributes as given and reports the size of
 * one texture tile.
 */
package merlin.data.material;

import merlin.data.ICompElement;
import merlin.data.NamedMerlinObj;
import merlin.geom.Geometry;

import thunderheadeng.scene3d.geom.IMatAttrs;
import thunderheadeng.scene3d.geom.IMaterial;
import thunderheadeng.units.UnitDouble;

/**
 * A material of the model: display attributes (colour, texture) and the size one texture
 * tile covers.
 */
public class Material extends NamedMerlinObj implements ICompElement, IMaterial
{
	static final long serialVersionUID = 1L;

	private final IMatAttrs d_attrs;
	/**
	 * Width and height both start at one Geometry.LENGTH_UNIT (metre), and no method of this class
	 * sets them, so every material here reports a 1 by 1 tile.
	 */
	private UnitDouble d_width = new UnitDouble(1, Geometry.LENGTH_UNIT);
	private UnitDouble d_height = new UnitDouble(1, Geometry.LENGTH_UNIT);

	public Material(String name, IMatAttrs attrs)
	{
		super(name);
		d_attrs = attrs;
	}

	@Override
	public IMatAttrs getAttributes()
	{
		return d_attrs;
	}

	public UnitDouble getWidth()
	{
		return d_width;
	}

	public UnitDouble getHeight()
	{
		return d_height;
	}
}
