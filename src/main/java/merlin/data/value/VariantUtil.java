package merlin.data.value;

import java.util.ArrayList;
import java.util.List;

import org.jscience.physics.units.SI;

import thunderheadeng.units.UnitDouble;

public class VariantUtil
{
	/** The value at the start of the simulation. */
	public static Object getInitialValue(IVariant v)
	{
		return ((DiscreteVariant)v).getInitialValue();
	}

	/** The changes of v in time order; with includeInitial, first the initial value at time 0. */
	public static List<DiscreteVariant.Entry> getDiscreteValues(IVariant v, boolean includeInitial)
	{
		final List<DiscreteVariant.Entry> entries = new ArrayList<>();
		if(includeInitial)
			entries.add(new DiscreteVariant.Entry(new UnitDouble(0, SI.SECOND), getInitialValue(v)));
		entries.addAll(((DiscreteVariant)v).getChanges());
		return entries;
	}
}
