package merlin.data.stat;

import java.io.Serializable;
import java.util.Random;

/**
 * A value drawn from a distribution: each occupant draws its own.
 */
public interface IDistributedVal<T> extends Serializable
{
	public T getValue(Random rand);
}
