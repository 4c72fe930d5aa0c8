package merlin.data;

/**
 * A member of the model tree: held by a Composite.
 */
public interface ICompElement extends IMerlinObj, INamed
{
}
