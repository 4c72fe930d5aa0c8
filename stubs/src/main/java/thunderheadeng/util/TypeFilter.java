// Stand-in for the maker's thunderheadeng.util.TypeFilter: accepts instances of a class.
package thunderheadeng.util;

import java.util.function.Predicate;

public class TypeFilter<T> implements Predicate<T> {

  private final Class<?> d_cls;

  public TypeFilter(Class<?> cls) {
    d_cls = cls;
  }

  @Override
  public boolean test(T o) {
    return d_cls.isInstance(o);
  }
}
