package merlin.data.value;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.jscience.physics.units.SI;

import thunderheadeng.units.UnitDouble;

/** A value that starts at an initial value and changes at given times. */
public class DiscreteVariant implements IVariant
{
	static final long serialVersionUID = 1L;

	private final Object d_initial;
	private final ArrayList<Entry> d_changes;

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
		return d_changes;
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
	}
}
