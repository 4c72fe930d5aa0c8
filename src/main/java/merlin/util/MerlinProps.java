package merlin.util;

import java.util.LinkedHashSet;
import java.util.Observable;
import java.util.Set;

import thunderheadeng.util.IPropertySet;
import thunderheadeng.util.PropertySet;

/**
 * Properties of a tool (the drawing builders) whose observers are told which property changed: each
 * observer's update gets the changed prop. Between pause and the matching resume (they nest) changes are
 * collected, and each changed prop is told once on the last resume. lock/release guard a change against
 * changes made from inside it (by an observer told of it).
 */
public class MerlinProps extends Observable implements IPropertySet {

  private final PropertySet d_props = new PropertySet();
  private final Set<Object> d_pending = new LinkedHashSet<>();
  private int d_pauseCount;
  private boolean d_locked;

  @Override
  public <T> void set(Prop<T> key, T value) {
    d_props.set(key, value);
    firePropChanged(key);
  }

  @Override
  public <T> void remove(Prop<T> key) {
    d_props.remove(key);
    firePropChanged(key);
  }

  @Override
  public <T> boolean isDefined(Prop<T> key) {
    return d_props.isDefined(key);
  }

  @Override
  public <T> T get(Prop<T> key) {
    return d_props.get(key);
  }

  /** Tells the observers that prop changed (later, if paused). */
  protected void firePropChanged(Object prop) {
    if (d_pauseCount > 0) {
      d_pending.add(prop);
      return;
    }
    setChanged();
    notifyObservers(prop);
  }

  public void pause() {
    d_pauseCount++;
  }

  public void resume() {
    if (--d_pauseCount > 0)
      return;
    Object[] pending = d_pending.toArray();
    d_pending.clear();
    for (Object prop : pending)
      firePropChanged(prop);
  }

  /** Takes the change lock; false when it is already held (a change is under way). */
  protected boolean lock() {
    if (d_locked)
      return false;
    d_locked = true;
    return true;
  }

  protected void release() {
    d_locked = false;
  }
}
