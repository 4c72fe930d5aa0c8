package merlin.data;

/**
 * An object whose state can be saved and put back (undo).
 */
public interface IRestorable
{
	/** A copy of the current state. */
	public Object getRestoreObj();

	/** Puts back the state of an object from getRestoreObj. */
	public void restoreFrom(Object obj);
}
