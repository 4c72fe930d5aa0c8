/*
 * An unweighted bag of values: a draw picks a uniform index into the copied list, and getWeights
 * presents the same bag as counts so it can be read like any IUrn.
 */
package merlin.data.stat;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

/**
 * A bag of values (repeats allowed): each draw takes one of them, all equally likely.
 */
public class Urn<T> implements IUrn<T>
{
	static final long serialVersionUID = 1L;

	private final ArrayList<T> d_vals;

	public Urn(T val)
	{
		this(Collections.singleton(val));
	}

	public Urn(Collection<T> vals)
	{
		assert !vals.isEmpty();
		d_vals = new ArrayList<>(vals);
	}

	@Override
	public T getValue(Random rand)
	{
		// Repeats raise a value's chance: for [a, a, b], nextInt(3) lands on a two times in three.
		return d_vals.get(rand.nextInt(d_vals.size()));
	}

	@Override
	public Map<T, Double> getWeights()
	{
		final Map<T, Double> weights = new LinkedHashMap<>();
		// Counts are built fresh on each call: [a, b, a] gives {a=2.0, b=1.0}, keyed in first-seen
		// order.
		for(T v : d_vals)
			weights.merge(v, 1d, Double::sum);
		return weights;
	}

	@Override
	public boolean equals(Object obj)
	{
		// Unlike getWeights, equality compares the lists in order, so [a, b] and [b, a] differ.
		return obj == this || (obj instanceof Urn && ((Urn<?>)obj).d_vals.equals(d_vals));
	}

	@Override
	public int hashCode()
	{
		return 0x3a1f07 ^ d_vals.hashCode();
	}

	@Override
	public String toString()
	{
		return d_vals.toString();
	}
}
