/*
 * Weighted values drawn with replacement. The weights are copied into an insertion-ordered map,
 * draws go through UrnUtil.draw, and equality, hashing and text all follow that map.
 */
package merlin.data.stat;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

/**
 * Values with weights, drawn with replacement: the chance of each is its share of the total weight.
 */
public class InfiniteUrn<T> implements IUrn<T>
{
	static final long serialVersionUID = 1L;

	private final LinkedHashMap<T, Double> d_weights;

	public InfiniteUrn(T val, double weight)
	{
		this(Collections.singletonMap(val, weight));
	}

	public InfiniteUrn(Map<T, Double> weights)
	{
		// The assert only runs with assertions enabled; with an empty map, UrnUtil.draw finds no
		// entry and returns null.
		assert !weights.isEmpty();
		d_weights = new LinkedHashMap<>(weights);
	}

	@Override
	public T getValue(Random rand)
	{
		return UrnUtil.draw(d_weights, rand);
	}

	@Override
	public Map<T, Double> getWeights()
	{
		return Collections.unmodifiableMap(d_weights);
	}

	@Override
	public boolean equals(Object obj)
	{
		// Map equality ignores order, so {a=1.0, b=2.0} equals {b=2.0, a=1.0}.
		return obj == this
				|| (obj instanceof InfiniteUrn && ((InfiniteUrn<?>)obj).d_weights.equals(d_weights));
	}

	@Override
	public int hashCode()
	{
		return 0x51c3e9 ^ d_weights.hashCode();
	}

	@Override
	public String toString()
	{
		return d_weights.toString();
	}
}
