// Stand-in for the maker's thunderheadeng.util.LinkedIdentityHashSet: an identity (==) set that iterates in
// insertion order.
package thunderheadeng.util;

import java.util.Collection;
import java.util.Collections;

public class LinkedIdentityHashSet<T> extends DelegateSet<T> {

  static final long serialVersionUID = 1L;

  public LinkedIdentityHashSet() {
    this(null);
  }

  public LinkedIdentityHashSet(int capacity) {
    this(null);
  }

  public LinkedIdentityHashSet(Collection<? extends T> c) {
    super(Collections.newSetFromMap(new LinkedIdentityHashMap<T, Boolean>()), c);
  }
}
