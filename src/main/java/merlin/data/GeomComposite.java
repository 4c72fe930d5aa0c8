package merlin.data;

/**
 * A group of imported scene geometry (ImportedGeom, BGImage and further groups).
 */
public class GeomComposite<T extends ICompElement> extends Composite<T>
{
	static final long serialVersionUID = 1L;

	public GeomComposite(String name)
	{
		super(name);
	}

	/** Removes the groups that hold nothing (at any depth). */
	public void prune()
	{
		for(GeomComposite<?> g : getMembers(GeomComposite.class))
		{
			g.prune();
			if(g.isEmpty())
				remove(g);
		}
	}
}
