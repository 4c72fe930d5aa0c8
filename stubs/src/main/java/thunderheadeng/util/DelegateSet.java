// Part of the stand-in for the maker's thunderheadeng.util identity sets: a set handing its work to a backing set.
package thunderheadeng.util;

import java.io.Serializable;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

abstract class DelegateSet<T> extends AbstractSet<T> implements Serializable {

  static final long serialVersionUID = 1L;

  private final Set<T> d_set;

  DelegateSet(Set<T> set, Collection<? extends T> init) {
    d_set = set;
    if (init != null)
      d_set.addAll(init);
  }

  @Override
  public Iterator<T> iterator() {
    return d_set.iterator();
  }

  @Override
  public int size() {
    return d_set.size();
  }

  @Override
  public boolean contains(Object o) {
    return d_set.contains(o);
  }

  @Override
  public boolean add(T t) {
    return d_set.add(t);
  }

  @Override
  public boolean remove(Object o) {
    return d_set.remove(o);
  }
}
