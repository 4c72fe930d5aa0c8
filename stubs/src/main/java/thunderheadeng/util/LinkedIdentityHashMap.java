// Stand-in for the maker's thunderheadeng.util.LinkedIdentityHashMap: a map comparing keys by identity (==)
// that iterates in insertion order.
package thunderheadeng.util;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class LinkedIdentityHashMap<K, V> extends AbstractMap<K, V> implements Serializable {

  static final long serialVersionUID = 1L;

  private final LinkedHashMap<Key<K>, V> d_map = new LinkedHashMap<>();

  /** Wraps a key so that it hashes and compares by identity. */
  private static final class Key<K> implements Serializable {
    static final long serialVersionUID = 1L;
    final K obj;

    Key(K obj) {
      this.obj = obj;
    }

    @Override
    public boolean equals(Object o) {
      return o instanceof Key && ((Key<?>) o).obj == obj;
    }

    @Override
    public int hashCode() {
      return System.identityHashCode(obj);
    }
  }

  @Override
  public V put(K key, V value) {
    return d_map.put(new Key<>(key), value);
  }

  @Override
  public V get(Object key) {
    return d_map.get(new Key<>(key));
  }

  @Override
  public boolean containsKey(Object key) {
    return d_map.containsKey(new Key<>(key));
  }

  @Override
  public V remove(Object key) {
    return d_map.remove(new Key<>(key));
  }

  @Override
  public Set<Map.Entry<K, V>> entrySet() {
    return new AbstractSet<Map.Entry<K, V>>() {
      @Override
      public Iterator<Map.Entry<K, V>> iterator() {
        final Iterator<Map.Entry<Key<K>, V>> it = d_map.entrySet().iterator();
        return new Iterator<Map.Entry<K, V>>() {
          public boolean hasNext() {
            return it.hasNext();
          }

          public Map.Entry<K, V> next() {
            final Map.Entry<Key<K>, V> e = it.next();
            return new SimpleEntry<K, V>(e.getKey().obj, e.getValue()) {
              static final long serialVersionUID = 1L;

              @Override
              public V setValue(V value) {
                super.setValue(value);
                return e.setValue(value);
              }
            };
          }

          public void remove() {
            it.remove();
          }
        };
      }

      @Override
      public int size() {
        return d_map.size();
      }
    };
  }
}
