package merlin.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;

/**
 * The object stream a model is read from: knows the version of the file.
 */
public class MerlinOIS extends ObjectInputStream
{
	private final int d_version;

	public MerlinOIS(InputStream in, int version) throws IOException
	{
		super(in);
		d_version = version;
	}

	/** Whether in reads a file older than v (false for streams that are not model files). */
	public static boolean isPrior(ObjectInputStream in, MerlinIO.Version v)
	{
		return in instanceof MerlinOIS && ((MerlinOIS)in).d_version < v.value();
	}
}
