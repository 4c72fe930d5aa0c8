// Stand-in for the maker's thunderheadeng.util.Events: records objects added, removed and changed, and tells
// observers. While paused (pauses nest) events are queued; the last resume hands them on as one batch. The
// batch an observer receives is itself an Events holding what happened.
package thunderheadeng.util;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class Events {

  private final List<IEventObserver> d_observers = new CopyOnWriteArrayList<>();
  private int d_paused;
  private List<Object> d_added = new ArrayList<>();
  private List<Object> d_removed = new ArrayList<>();
  private Map<Object, Set<Object>> d_changed = new LinkedIdentityHashMap<>();

  public void addObserver(IEventObserver o) {
    d_observers.add(o);
  }

  public void removeObserver(IEventObserver o) {
    d_observers.remove(o);
  }

  public void added(Object obj) {
    synchronized (this) {
      d_added.add(obj);
    }
    flush();
  }

  public void removed(Object obj) {
    synchronized (this) {
      d_removed.add(obj);
    }
    flush();
  }

  /** Records that src changed; what says which property or kind of change. */
  public void changed(Object src, Object what) {
    synchronized (this) {
      d_changed.computeIfAbsent(src, k -> new LinkedHashSet<>()).add(what);
    }
    flush();
  }

  public synchronized void pause() {
    d_paused++;
  }

  public void resume() {
    synchronized (this) {
      d_paused--;
    }
    flush();
  }

  public List<Object> getAdded() {
    return d_added;
  }

  public List<Object> getRemoved() {
    return d_removed;
  }

  /** Changed objects, each with the set of things that changed on it. */
  public Map<Object, Set<Object>> getChanged() {
    return d_changed;
  }

  private boolean isEmpty() {
    return d_added.isEmpty() && d_removed.isEmpty() && d_changed.isEmpty();
  }

  private void flush() {
    final Events batch = new Events();
    synchronized (this) {
      if (d_paused > 0 || isEmpty())
        return;
      batch.d_added = d_added;
      batch.d_removed = d_removed;
      batch.d_changed = d_changed;
      d_added = new ArrayList<>();
      d_removed = new ArrayList<>();
      d_changed = new LinkedIdentityHashMap<>();
    }
    for (IEventObserver o : d_observers)
      o.update(batch);
  }
}
