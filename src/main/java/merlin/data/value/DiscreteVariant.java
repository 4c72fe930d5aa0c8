package merlin.data.value;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import org.jscience.physics.units.SI;

import thunderheadeng.units.UnitDouble;

/**
 * A value that starts at an initial value and changes at given times.
 */
public class DiscreteVariant implements IVariant
{
	static final long serialVersionUID = 1L;

	private final Object d_initial;
	private final ArrayList<Entry> d_changes;

	/** changes: the new values and when they take effect (any order). */
	public DiscreteVariant(Object initial, Entry... changes)
	{
		d_initial = initial;
		d_changes = new ArrayList<>(Arrays.asList(changes));
		d_changes.sort(Comparator.comparingDouble(e -> e.t.getValue(SI.SECOND)));
	}

	public Object getInitialValue()
	{
		return d_initial;
	}

	/** The changes, in time order. */
	public List<Entry> getChanges()
	{
		return Collections.unmodifiableList(d_changes);
	}

	@Override
	public Object getValue(UnitDouble t)
	{
		Object val = d_initial;
		for(Entry e : d_changes)
			if(e.t.getValue(SI.SECOND) <= t.getValue(SI.SECOND))
				val = e.val;
		return val;
	}

	@Override
	public boolean equals(Object obj)
	{
		return obj == this || (obj instanceof DiscreteVariant
				&& Objects.equals(((DiscreteVariant)obj).d_initial, d_initial)
				&& ((DiscreteVariant)obj).d_changes.equals(d_changes));
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(d_initial, d_changes);
	}

	/** A value taking effect at time t. */
	public static class Entry implements Serializable
	{
		static final long serialVersionUID = 1L;

		public final UnitDouble t;
		public final Object val;

		public Entry(UnitDouble t, Object val)
		{
			this.t = t;
			this.val = val;
		}

		@Override
		public boolean equals(Object obj)
		{
			return obj instanceof Entry && ((Entry)obj).t.equals(t) && Objects.equals(((Entry)obj).val, val);
		}

		@Override
		public int hashCode()
		{
			return Objects.hash(t, val);
		}
	}
}
