package merlin.data.stat;

import java.util.Random;

import thunderheadeng.units.UnitDouble;

/**
 * A continuous distribution of a quantity.
 */
public interface ICurve extends IDistributedVal<UnitDouble>
{
	@Override
	public UnitDouble getValue(Random rand);

	/** The largest value the distribution gives. */
	public UnitDouble getMax();
}
