// Stand-in for the maker's thunderheadeng.util.ListMap: a small map kept in an array list (linear look-up,
// insertion order), for maps of a few entries.
package thunderheadeng.util;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class ListMap<K, V> extends AbstractMap<K, V> implements Serializable {

  static final long serialVersionUID = 1L;

  private final ArrayList<Map.Entry<K, V>> d_entries = new ArrayList<>();

  public ListMap() {
  }

  public ListMap(Map<? extends K, ? extends V> m) {
    putAll(m);
  }

  private int indexOf(Object key) {
    for (int i = 0; i < d_entries.size(); i++) {
      if (Objects.equals(d_entries.get(i).getKey(), key))
        return i;
    }
    return -1;
  }

  @Override
  public V put(K key, V value) {
    int i = indexOf(key);
    if (i >= 0)
      return d_entries.get(i).setValue(value);
    d_entries.add(new SimpleEntry<>(key, value));
    return null;
  }

  @Override
  public V get(Object key) {
    int i = indexOf(key);
    return i < 0 ? null : d_entries.get(i).getValue();
  }

  @Override
  public boolean containsKey(Object key) {
    return indexOf(key) >= 0;
  }

  @Override
  public V remove(Object key) {
    int i = indexOf(key);
    return i < 0 ? null : d_entries.remove(i).getValue();
  }

  @Override
  public Set<Map.Entry<K, V>> entrySet() {
    return new AbstractSet<Map.Entry<K, V>>() {
      @Override
      public Iterator<Map.Entry<K, V>> iterator() {
        return d_entries.iterator();
      }

      @Override
      public int size() {
        return d_entries.size();
      }
    };
  }
}
