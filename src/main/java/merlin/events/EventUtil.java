/*
 * Supplies a predicate built by Filters.reject from the shared set of non-modifying events.
 */
package merlin.events;

import java.util.function.Predicate;

import thunderheadeng.util.Filters;

public class EventUtil {

   public static Predicate<Object> acceptOnlyModifying()
   {
      return Filters.reject(NonModifyingEvent.getAll());
   }
}
