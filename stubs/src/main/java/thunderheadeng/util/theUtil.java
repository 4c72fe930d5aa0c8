// Stand-in for the maker's thunderheadeng.util.theUtil: small collection, number and colour helpers.
package thunderheadeng.util;

import java.awt.Color;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Random;
import java.util.function.Function;
import java.util.function.Predicate;

public class theUtil {

  private static final Random s_colorRand = new Random();

  /** The members that pass the filter, in order. */
  public static <T> List<T> filter(Collection<? extends T> coll, Predicate<? super T> filter) {
    List<T> result = new ArrayList<>();
    for (T t : coll) {
      if (filter.test(t))
        result.add(t);
    }
    return result;
  }

  /** The members that are instances of cls, in order. */
  public static <T> List<T> filter(Collection<?> coll, Class<T> cls) {
    List<T> result = new ArrayList<>();
    for (Object o : coll) {
      if (cls.isInstance(o))
        result.add(cls.cast(o));
    }
    return result;
  }

  public static <T, R> List<R> map(Collection<? extends T> coll, Function<? super T, ? extends R> f) {
    List<R> result = new ArrayList<>(coll.size());
    for (T t : coll)
      result.add(f.apply(t));
    return result;
  }

  @SuppressWarnings("unchecked")
  public static <T> T[] toArray(Collection<? extends T> coll, Class<T> cls) {
    return coll.toArray((T[]) Array.newInstance(cls, coll.size()));
  }

  /** Whether the array holds obj itself (identity). */
  public static boolean contains(Object obj, Object[] arr) {
    for (Object o : arr) {
      if (o == obj)
        return true;
    }
    return false;
  }

  public static boolean eq(double a, double b, double tol) {
    return Math.abs(a - b) <= tol;
  }

  /** A fresh seed drawn from the generator. */
  public static long randomSeed(Random gen) {
    return gen.nextLong();
  }

  /** A colour component in [0, 1] as a byte 0..255 (stored signed). */
  public static byte toCCb(float c) {
    return (byte) Math.round(Math.max(0f, Math.min(1f, c)) * 255f);
  }

  /** A random, fairly saturated and light colour. */
  public static Color newRandomColor() {
    return Color.getHSBColor(s_colorRand.nextFloat(), 0.6f, 0.9f);
  }
}
