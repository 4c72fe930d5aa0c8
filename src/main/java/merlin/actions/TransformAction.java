package merlin.actions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import merlin.MerlinApp;
import merlin.data.Composite;
import merlin.data.IMerlinObj;
import merlin.data.IRestorable;
import merlin.data.MerlinData;
import merlin.geom.IMerlinGeomSrc;

import thunderheadeng.geometry.objs.transform.ITransform;
import thunderheadeng.util.LinkedIdentityHashSet;

/**
 * Moves the geometry of model objects by a transform, undoably.
 */
public class TransformAction
{
	/** The selected objects that have geometry (themselves or, for a group, their members). */
	public static Set<IMerlinObj> getValidObjs(MerlinData data)
	{
		Set<IMerlinObj> objs = new LinkedIdentityHashSet<>();
		for (IMerlinObj obj : data.selection.get(IMerlinObj.class))
			if (!getGeom(List.of(obj)).isEmpty())
				objs.add(obj);
		return objs;
	}

	/** The geometry sources among objs and the members of the composites in objs. */
	public static Collection<IMerlinGeomSrc> getGeom(Collection<? extends IMerlinObj> objs)
	{
		Set<IMerlinGeomSrc> srcs = new LinkedIdentityHashSet<>();
		for (IMerlinObj obj : objs)
		{
			if (obj instanceof IMerlinGeomSrc)
				srcs.add((IMerlinGeomSrc) obj);
			if (obj instanceof Composite)
				srcs.addAll(((Composite<?>) obj).getDeepMembers(IMerlinGeomSrc.class));
		}
		return srcs;
	}

	/** True for the objects that must only be given invertible transforms (no flattening to zero height). */
	public static Predicate<IMerlinGeomSrc> getInvertibleTransformFilter()
	{
		return IMerlinGeomSrc::getRequiresInvertibleTransform;
	}

	/** Applies xform after the present geometry of every object of objs (call inside Undo.begin/end). flags: none defined (0). */
	public static void transform(MerlinApp app, MerlinData data, Collection<? extends IMerlinObj> objs, int flags, ITransform xform)
	{
		for (IMerlinGeomSrc src : new ArrayList<>(getGeom(objs)))
		{
			if (src instanceof IRestorable)
				Undo.insertUndoEntry_restore(data, (IRestorable) src);
			src.setGeom(src.getGeom().transform(xform));
			data.changed(src, MerlinData.TOPOLOGY);
		}
	}
}
