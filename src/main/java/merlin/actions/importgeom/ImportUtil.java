package merlin.actions.importgeom;

import java.util.Collection;
import java.util.Set;

import merlin.data.Composite;
import merlin.data.IMerlinObj;
import merlin.data.ImportedGeom;
import merlin.data.material.Material;

import thunderheadeng.scene3d.geom.DisplayGeom;

/**
 * Helpers for importing geometry.
 */
public class ImportUtil
{
	/** Adds to used the materials that objs (and the members of the composites among them) are drawn with. */
	public static void getUsedMaterials(Collection<?> objs, Set<IMerlinObj> used)
	{
		for (Object obj : objs)
		{
			if (obj instanceof Composite)
				getUsedMaterials(((Composite<?>) obj).getMembers(), used);
			else if (obj instanceof ImportedGeom)
				for (DisplayGeom.Prim prim : ((DisplayGeom) ((ImportedGeom) obj).getGeom().getLocalGeom()).getPrims())
					if (prim.material instanceof Material)
						used.add((Material) prim.material);
		}
	}
}
