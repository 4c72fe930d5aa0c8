// Stand-in for the maker's thunderheadeng.util.IPropertySet: a set of typed properties, each named by a Prop
// that carries its default value.
package thunderheadeng.util;

import java.util.Objects;

public interface IPropertySet {

  <T> void set(Prop<T> key, T value);

  <T> void remove(Prop<T> key);

  <T> boolean isDefined(Prop<T> key);

  /** The value set, or the prop's default when none is. */
  <T> T get(Prop<T> key);

  /** Sets the value, or removes it when it equals the prop's default. */
  default <T> void setIfNotDefault(Prop<T> key, T value) {
    if (Objects.equals(key.defVal, value))
      remove(key);
    else
      set(key, value);
  }

  /** A property: its key (for display and persistence) and default value. Props compare by identity. */
  public static class Prop<T> {
    public final Object key;
    public final T defVal;

    public Prop(Object key, T defVal) {
      this.key = key;
      this.defVal = defVal;
    }

    @Override
    public String toString() {
      return "[Prop:" + key + "]";
    }
  }
}
