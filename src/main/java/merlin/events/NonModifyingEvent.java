/*
 * A non-modifying event may carry an optional string id. With an id, toString, hashCode and equals
 * all use it. Without one, they fall back to the Object versions, so an id-less event equals only
 * itself. The shared registry is wrapped with Collections.synchronizedSet, which guards each
 * single call, but iterating it still requires holding the set's lock.
 */
package merlin.events;

import java.util.Collections;
import java.util.Set;

import thunderheadeng.util.LinkedIdentityHashSet;

/**
 * Marks instances as non-modifying events; every instance registers itself
 * in a shared set that {@link EventUtil#acceptOnlyModifying()} rejects.
 */
public class NonModifyingEvent {

   public static Set<Object> getAll()
   {
      // Returns the shared registry itself, so callers see later registrations.
      return ALL;
   }

   ///////////////////////// Utilities ////////////////////////

   @Override
   public String toString()
   {
      return d_id != null ? d_id : super.toString();
   }

   ///////////////////////// Fields ////////////////////////

   private static final Set<Object> ALL =
      Collections.synchronizedSet(new LinkedIdentityHashSet());

   ///////////////////////// Fields ////////////////////////

   private final String d_id;

   ///////////////////////// Constructors ////////////////////////

   public NonModifyingEvent()
   {
      // Still registers itself, through the id constructor, with a null id.
      this(null);
   }

   public NonModifyingEvent(String id)
   {
      // Every constructor path adds the instance here.
      ALL.add(this);
      d_id = id;
   }

   @Override
   public int hashCode()
   {
      // Matches equals: events with the same id share a hash, and id-less events use the Object
      // hash.
      return d_id != null ? d_id.hashCode() : super.hashCode();
   }

   @Override
   public boolean equals(Object obj)
   {
      if (obj == this) { return true; };
      if (!(obj instanceof NonModifyingEvent)) { return false; }

      final NonModifyingEvent o = (NonModifyingEvent)obj;

      // An id-less event on either side never equals an event that has an id. If this id is null,
      // the identity check returns false; if only the other id is null, String.equals(null)
      // returns false.
      return d_id != null ? d_id.equals(o.d_id) : super.equals(obj);
   }
}
