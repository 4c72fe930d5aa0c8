// Stand-in for the maker's thunderheadeng.util.Sets: building sets.
package thunderheadeng.util;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public class Sets {

  /** A new insertion-ordered set of the given set's members followed by the given objects. */
  public static Set<Object> appendLHS(Set<?> set, Object[] more) {
    Set<Object> result = new LinkedHashSet<>(set);
    result.addAll(Arrays.asList(more));
    return result;
  }

  /** A new identity set holding the given objects. */
  public static <T> IdentityHashSet<T> fromArrayIHS(T[] objs) {
    return new IdentityHashSet<>(Arrays.asList(objs));
  }
}
