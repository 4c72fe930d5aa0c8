package merlin.data.value;

import java.io.Serializable;

import thunderheadeng.units.UnitDouble;

/**
 * A value that changes over the simulation time.
 */
public interface IVariant extends Serializable
{
	/** The value at time t. */
	public Object getValue(UnitDouble t);
}
