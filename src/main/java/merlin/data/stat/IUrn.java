package merlin.data.stat;

import java.util.Map;

/**
 * A discrete distribution: values drawn with chances in proportion to their weights.
 */
public interface IUrn<T> extends IDistributedVal<T>
{
	/** Each value with its weight, in order. */
	public Map<T, Double> getWeights();
}
