package merlin.data.material;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import thunderheadeng.scene3d.geom.IMaterial;

/**
 * The materials an import may use: those of the model, and those the import adds. A material
 * equal (name and attributes) to one already known is not added twice.
 */
public class MaterialCache
{
	private final List<Material> d_known;
	private final List<Material> d_added = new ArrayList<>();

	public MaterialCache(Collection<Material> mats)
	{
		d_known = new ArrayList<>(mats);
	}

	/** The known material equal to mat, or mat itself, now known and added. */
	public IMaterial add(Material mat)
	{
		for(Material m : d_known)
			if(Objects.equals(m.getName(), mat.getName()) && Objects.equals(m.getAttributes(), mat.getAttributes()))
				return m;
		d_known.add(mat);
		d_added.add(mat);
		return mat;
	}

	/** The materials added by add, in order. */
	public List<Material> getAddedMaterials()
	{
		return d_added;
	}
}
