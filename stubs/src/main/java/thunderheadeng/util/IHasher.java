// Stand-in for the maker's thunderheadeng.util.IHasher: equality and hashing supplied from outside the objects.
package thunderheadeng.util;

public interface IHasher<T> {

  boolean equal(T o1, Object o2);

  int hash(Object o1);
}
