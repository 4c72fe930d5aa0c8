package merlin.data;

/**
 * Suggests unique names for new objects ("Room00", "Room01", ...).
 */
public interface INameGenerator
{
	/** The name the next new object gets; never one in use in the model. */
	public String getCurrentName();

	/** Moves on after the current name was used. */
	public void nextName();
}
