package merlin.actions.importgeom;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.vecmath.Point3d;

import merlin.Intl;
import merlin.data.GeomComposite;
import merlin.data.IMerlinObj;
import merlin.data.ImportedGeom;

import pyroloader.IPyroDataStore;

import thunderheadeng.geometry.objs.Mesh;
import thunderheadeng.scene3d.geom.DisplayGeom;
import thunderheadeng.util.IPropertySet;

/**
 * Turns what the PyroSim loader read from an FDS / PyroSim file into model objects: each mesh (grid) as the
 * outline of its box, each obstruction as a solid box.
 */
public class PyroGeomConverter
{
	private static final Color GRID_COLOR = new Color(0, 0, 160);
	private static final Color OBST_COLOR = new Color(180, 180, 180);
	/** The corners of a box, by bits: x max (1), y max (2), z max (4). */
	private static final int[] BOX_QUADS = { 0, 2, 3, 1, 4, 5, 7, 6, 0, 1, 5, 4, 2, 6, 7, 3, 0, 4, 6, 2, 1, 3, 7, 5 };
	private static final int[] BOX_LINES = { 0, 1, 2, 3, 4, 5, 6, 7, 0, 2, 1, 3, 4, 6, 5, 7, 0, 4, 1, 5, 2, 6, 3, 7 };

	private final IPyroDataStore d_data;

	/** props: the import options (the FDS geometry needs none). */
	public PyroGeomConverter(IPropertySet props, IPyroDataStore data)
	{
		d_data = data;
	}

	/** The FDS record types read as objects. */
	public static Set<String> getSupportedPyroGeomTypes()
	{
		return Collections.singleton("OBST");
	}

	public List<IMerlinObj> convertGrids()
	{
		List<IMerlinObj> grids = new ArrayList<>();
		for (IPyroDataStore.Grid g : d_data.getGrids())
			grids.add(box(name(g.id, Intl.intl("Mesh"), grids.size()), g.xb, Mesh.LINES, BOX_LINES, GRID_COLOR));
		return grids;
	}

	public GeomComposite<ImportedGeom> convertObjects(String name)
	{
		GeomComposite<ImportedGeom> objs = new GeomComposite<>(name);
		for (IPyroDataStore.Obstruction o : d_data.getObstructions())
			objs.add(box(name(o.id, Intl.intl("Obstruction"), objs.getMembers().size()), o.xb, Mesh.QUADS, BOX_QUADS, OBST_COLOR));
		return objs;
	}

	/** The record's ID, or prefix and a number when it has none. */
	private static String name(String id, String prefix, int index)
	{
		return (id == null || id.isEmpty()) ? String.format("%s%02d", prefix, index) : id;
	}

	/** xb: xmin, xmax, ymin, ymax, zmin, zmax. */
	private static ImportedGeom box(String name, double[] xb, int primtype, int[] indices, Color color)
	{
		Point3d[] corners = new Point3d[8];
		for (int i = 0; i < 8; i++)
			corners[i] = new Point3d(xb[i & 1], xb[2 + ((i >> 1) & 1)], xb[4 + ((i >> 2) & 1)]);
		Mesh mesh = new Mesh(primtype, corners, indices);
		return new ImportedGeom(name, new DisplayGeom(List.of(new DisplayGeom.Prim(mesh, null, color))));
	}
}
