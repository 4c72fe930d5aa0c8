// Stand-in for the maker's thunderheadeng.util.FilteredCollection: a live read view of the members of a
// collection that are of a class and pass a predicate.
package thunderheadeng.util;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;
import java.util.function.Predicate;

public class FilteredCollection<T> extends AbstractCollection<T> {

  private final Collection<?> d_coll;
  private final Class<T> d_cls;
  private final Predicate<T> d_filter;

  public FilteredCollection(Collection<?> coll, Class<T> cls, Predicate<T> filter) {
    d_coll = coll;
    d_cls = cls;
    d_filter = filter;
  }

  @Override
  public Iterator<T> iterator() {
    return d_coll.stream().filter(d_cls::isInstance).map(d_cls::cast).filter(d_filter).iterator();
  }

  @Override
  public int size() {
    int n = 0;
    for (Iterator<T> it = iterator(); it.hasNext(); it.next())
      n++;
    return n;
  }
}
