// Stand-in for the Thunderhead geometry library's search support (not available): receives what a search found.
package thunderheadeng.geometry.search;

public interface IResult<T> {
   public void mark(T obj, Containment type);
}
