package merlin.data.stat;

import java.util.Map;
import java.util.Random;

public class UrnUtil
{
	/** The value with the largest weight (the first of equals). */
	public static <T> T getDominant(IUrn<T> urn)
	{
		T best = null;
		double bestWeight = Double.NEGATIVE_INFINITY;
		for(Map.Entry<T, Double> e : urn.getWeights().entrySet())
			if(e.getValue() > bestWeight)
			{
				best = e.getKey();
				bestWeight = e.getValue();
			}
		return best;
	}

	/** Draws a value from weights with the chance of each in proportion to its weight. */
	static <T> T draw(Map<T, Double> weights, Random rand)
	{
		double total = 0;
		for(double w : weights.values())
			total += w;
		double pick = rand.nextDouble() * total;
		T last = null;
		for(Map.Entry<T, Double> e : weights.entrySet())
		{
			last = e.getKey();
			pick -= e.getValue();
			if(pick < 0)
				break;
		}
		return last;
	}
}
