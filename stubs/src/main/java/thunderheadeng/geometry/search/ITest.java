// Stand-in for the Thunderhead geometry library's search support (not available): a search region.
package thunderheadeng.geometry.search;

public interface ITest<T> {
   /** How box lies against this region. */
   public Containment test(T box);
}
