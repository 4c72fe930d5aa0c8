// Stand-in for the maker's thunderheadeng.util.PropertySet: an IPropertySet kept in an insertion-ordered map.
package thunderheadeng.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class PropertySet implements IPropertySet {

  private final Map<Prop<?>, Object> d_map = new LinkedHashMap<>();

  @Override
  public <T> void set(Prop<T> key, T value) {
    d_map.put(key, value);
  }

  @Override
  public <T> void remove(Prop<T> key) {
    d_map.remove(key);
  }

  @Override
  public <T> boolean isDefined(Prop<T> key) {
    return d_map.containsKey(key);
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T> T get(Prop<T> key) {
    return d_map.containsKey(key) ? (T) d_map.get(key) : key.defVal;
  }

  public Map<Prop<?>, Object> getMap() {
    return d_map;
  }

  @Override
  public String toString() {
    return d_map.toString();
  }
}
