// Stand-in for the maker's thunderheadeng.util.Filters: shared predicates and their combinations.
package thunderheadeng.util;

import java.util.Collection;
import java.util.function.Predicate;

public class Filters {

  private static final Predicate<Object> ACCEPT_ALL = o -> true;
  private static final Predicate<Object> REJECT_ALL = o -> false;

  /** The one accept-all predicate (callers compare against it by identity). */
  @SuppressWarnings("unchecked")
  public static <T> Predicate<T> acceptAll() {
    return (Predicate<T>) ACCEPT_ALL;
  }

  public static <T> Predicate<T> acceptAll(Class<T> cls) {
    return acceptAll();
  }

  @SuppressWarnings("unchecked")
  public static <T> Predicate<T> rejectAll() {
    return (Predicate<T>) REJECT_ALL;
  }

  public static <T> Predicate<T> or(Predicate<? super T> a, Predicate<? super T> b) {
    return o -> a.test(o) || b.test(o);
  }

  /** Rejects the members of the given collection, accepts everything else. */
  public static Predicate<Object> reject(Collection<?> rejected) {
    return o -> !rejected.contains(o);
  }
}
