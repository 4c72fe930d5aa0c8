package merlin.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/**
 * The selected objects of a model, in selection order. Each change is told through the model's
 * events as changed(selection, MerlinData.SELECTION).
 */
public class Selection
{
	private final MerlinData d_md;
	private final List<Object> d_objs = new ArrayList<>();

	public Selection(MerlinData md)
	{
		d_md = md;
	}

	public List<Object> get()
	{
		return Collections.unmodifiableList(new ArrayList<>(d_objs));
	}

	/** The selected objects of the given type. */
	public <T> List<T> get(Class<T> cls)
	{
		return d_objs.stream().filter(cls::isInstance).map(cls::cast).collect(Collectors.toList());
	}

	/** By identity: model objects may compare equal by value. */
	public boolean contains(Object obj)
	{
		return d_objs.stream().anyMatch(o -> o == obj);
	}

	/** Selects obj only. */
	public void set(Object obj)
	{
		set(Collections.singletonList(obj));
	}

	/** Selects objs only. */
	public void set(Collection<?> objs)
	{
		final List<Object> old = new ArrayList<>(d_objs);
		d_objs.clear();
		for(Object o : objs)
			if(!contains(o))
				d_objs.add(o);
		if(old.size() != d_objs.size() || IntStream.range(0, old.size()).anyMatch(i -> old.get(i) != d_objs.get(i)))
			d_md.changed(this, MerlinData.SELECTION);
	}

	public void add(Object obj)
	{
		if(!contains(obj))
		{
			d_objs.add(obj);
			d_md.changed(this, MerlinData.SELECTION);
		}
	}

	public void remove(Object obj)
	{
		if(d_objs.removeIf(o -> o == obj))
			d_md.changed(this, MerlinData.SELECTION);
	}
}
