package merlin.data.egress.scripting;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;
import java.util.Set;

import merlin.Intl;
import merlin.data.INamed;
import merlin.data.egress.IEgressObj;
import merlin.data.egress.SimError;
import merlin.data.egress.geom.IEgressComp;

import thunderheadeng.util.IdentityHashSet;

/** Where an occupant is sent. */
public interface IDestination {
  /** The components an occupant is in when it has reached this destination. */
  public Collection<IEgressComp> getExitComponents();

  /**
   * null when one of the exit components can be reached from start through the doors; else why not
   * (also when start is null: the occupant is in no room).
   */
  public default IUnreachable getUnreachable(IEgressComp start) {
    final Set<IEgressObj> goals = new IdentityHashSet<>(getExitComponents());
    final Set<IEgressObj> seen = new IdentityHashSet<>();
    final Deque<IEgressObj> todo = new ArrayDeque<>();
    if (start != null) {
      todo.add(start);
      seen.add(start);
    }
    while (!todo.isEmpty()) {
      final IEgressObj c = todo.removeFirst();
      if (goals.contains(c)) {
        return null;
      }
      for (IEgressObj next : c.getConnections()) {
        if (next instanceof IEgressComp && seen.add(next)) {
          todo.add(next);
        }
      }
    }
    return cause -> new SimError(SimError.Level.CRITICAL,
        String.format(Intl.intl("\"%1$s\" cannot reach its destination from \"%2$s\"."),
            cause instanceof INamed ? ((INamed) cause).getName() : String.valueOf(cause),
            start == null ? Intl.intl("outside every room") : start.getName()),
        Intl.intl("Join the rooms with doors, or change the destination."), cause);
  }
}
