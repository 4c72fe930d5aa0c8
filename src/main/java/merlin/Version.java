package merlin;

/**
 * The program's name and version as shown to the user.
 */
public class Version
{
	public static final String NAME = "Pathfinder";
	public static final String FULL_NAME = NAME + " 2016";
	/** The word size of the Java VM running the program: "32-bit" or "64-bit". */
	public static final String BITS = ("64".equals(System.getProperty("sun.arch.data.model")) ? "64" : "32") + "-bit";
}
