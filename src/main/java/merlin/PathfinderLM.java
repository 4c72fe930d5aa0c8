package merlin;

import thunderheadeng.util.VersionUtil;

/**
 * The licence of this copy. This build holds no licence key, makes none and accepts none: the copy is
 * described as unlicensed.
 */
public class PathfinderLM implements VersionUtil.ILicense
{
	private static final PathfinderLM s_instance = new PathfinderLM();

	public static PathfinderLM getInstance()
	{
		return s_instance;
	}

	@Override
	public String getDescription()
	{
		return Intl.intl("Unlicensed copy");
	}
}
