// Stand-in for the maker's thunderheadeng.util.IdentityHashSet: a set comparing its members by identity (==).
package thunderheadeng.util;

import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;

public class IdentityHashSet<T> extends DelegateSet<T> {

  static final long serialVersionUID = 1L;

  public IdentityHashSet() {
    this(null);
  }

  public IdentityHashSet(Collection<? extends T> c) {
    super(Collections.newSetFromMap(new IdentityHashMap<T, Boolean>()), c);
  }
}
