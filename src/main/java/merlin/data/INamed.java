/*
 * Gives an object a name that can be read and changed.
 */
package merlin.data;

public interface INamed
{
	public String getName();

	public void setName(String name);
}
