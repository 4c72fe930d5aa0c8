package merlin.io;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

import merlin.Intl;
import merlin.data.MerlinData;

/**
 * Reads and writes model (.pth) files: a header (MAGIC, file version) followed by the
 * serialized MerlinData.
 */
public class MerlinIO
{
	/** The file versions, oldest first; the last is the one written. */
	public static enum Version
	{
		VER_0004, VER_0028, VER_0104, VER_0107, VER_0109;

		/** The number written to the header. */
		public int value()
		{
			return Integer.parseInt(name().substring(4));
		}

		public static Version curr()
		{
			final Version[] all = values();
			return all[all.length - 1];
		}
	}

	public static final int MAGIC = 0x50544846; // "PTHF"

	public void writeModel(String filename, MerlinData data) throws IOException
	{
		try(DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(filename))))
		{
			out.writeInt(MAGIC);
			out.writeInt(Version.curr().value());
			final ObjectOutputStream oos = new ObjectOutputStream(out);
			oos.writeObject(data);
			oos.flush();
		}
	}

	/** Reads the model saved in filename; it remembers the file and is unmodified. */
	public MerlinData readModel(String filename) throws IOException, ClassNotFoundException
	{
		try(DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(filename))))
		{
			if(in.readInt() != MAGIC)
				throw new IOException(String.format(Intl.intl("%s is not a Pathfinder model"), filename));
			final int version = in.readInt();
			if(version > Version.curr().value())
				throw new IOException(String.format(
						Intl.intl("%s was saved by a newer version of Pathfinder"), filename));
			final MerlinData data = (MerlinData)new MerlinOIS(in, version).readObject();
			data.filename = filename;
			data.modified = false;
			return data;
		}
	}
}
