/*
 * Holds a DisplayGeom with a backdrop flag and a layer, and serves it both as a geometry node and
 * as display properties. Replacing the geometry refreshes this object's geomLocation entry and
 * fires TOPOLOGY. Joining or leaving a model adds it to or removes it from geomLocation.
 */
package merlin.data;

import merlin.geom.IMerlinGeomSrc;

import thunderheadeng.geometry.objs.node.GeomNodeUtil;
import thunderheadeng.geometry.objs.node.IGeomNode;
import thunderheadeng.scene3d.geom.DisplayGeom;
import thunderheadeng.scene3d.geom.IPropsSrc;

/**
 * Geometry imported from a CAD or FDS file: shown with the model, not simulated.
 */
public class ImportedGeom extends NamedMerlinObj implements ICompElement, IMerlinGeomSrc, IRestorable
{
	static final long serialVersionUID = 1L;

	private DisplayGeom d_dg;
	private boolean d_background;
	private int d_layer;

	public ImportedGeom(String name, DisplayGeom dg)
	{
		super(name);
		d_dg = dg;
	}

	/** background: a backdrop (drawn behind the rest), layer: its drawing order among backdrops. */
	public void setOptions(boolean background, int layer)
	{
		d_background = background;
		d_layer = layer;
		changedEvt();
	}

	@Override
	public IGeomNode getGeom()
	{
		return GeomNodeUtil.newNode(d_dg);
	}

	@Override
	public void setGeom(IGeomNode geom)
	{
		// Flattens the node and keeps only its local geometry, which the cast expects to be a
		// DisplayGeom.
		setDisplayGeom((DisplayGeom)geom.flatten().getLocalGeom());
	}

	private void setDisplayGeom(DisplayGeom dg)
	{
		d_dg = dg;
		final MerlinData md = (MerlinData)getDomain();
		if(md != null)
			md.geomLocation.update(this);
		changedEvt(MerlinData.TOPOLOGY);
	}

	@Override
	public Object getRestoreObj()
	{
		// The state is stored in the order geometry, background, layer, and restoreFrom reads
		// these same indexes.
		return new Object[] {d_dg, d_background, d_layer};
	}

	@Override
	public void restoreFrom(Object obj)
	{
		final Object[] state = (Object[])obj;
		// While updates are paused, the PROPERTIES and TOPOLOGY events from the two setters are
		// held, and each is sent once at resumeUpdates.
		pauseUpdates();
		setOptions((Boolean)state[1], (Integer)state[2]);
		setDisplayGeom((DisplayGeom)state[0]);
		resumeUpdates();
	}

	/** The colours and materials of the primitives of getGeom. */
	public IPropsSrc getDisplayProps()
	{
		return d_dg;
	}

	@Override
	public boolean getRequiresInvertibleTransform()
	{
		return false;
	}

	@Override
	protected void addToDomain(MerlinData domain, IMerlinObj parent)
	{
		super.addToDomain(domain, parent);
		domain.geomLocation.add(this);
	}

	@Override
	protected void removeFromDomain(MerlinData domain, IMerlinObj parent)
	{
		// Leaves geomLocation while the domain is still set, the reverse of addToDomain, which
		// adds after setting it.
		domain.geomLocation.remove(this);
		super.removeFromDomain(domain, parent);
	}
}
