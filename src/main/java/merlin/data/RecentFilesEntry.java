package merlin.data;

/**
 * Event telling that a model file was saved or opened, for the recent files list.
 */
public class RecentFilesEntry
{
	public final String filename;

	public RecentFilesEntry(String filename)
	{
		this.filename = filename;
	}

	@Override
	public String toString()
	{
		return filename;
	}
}
