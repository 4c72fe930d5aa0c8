// Stand-in for the maker's thunderheadeng.util.UnorderedPair: a pair equal to the same two values in either order.
package thunderheadeng.util;

import java.util.Objects;

public class UnorderedPair<A, B> extends Pair<A, B> {

  static final long serialVersionUID = 1L;

  public UnorderedPair(A v1, B v2) {
    super(v1, v2);
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof UnorderedPair))
      return false;
    UnorderedPair<?, ?> p = (UnorderedPair<?, ?>) o;
    return (Objects.equals(v1, p.v1) && Objects.equals(v2, p.v2)) || (Objects.equals(v1, p.v2) && Objects.equals(v2, p.v1));
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(v1) + Objects.hashCode(v2);
  }
}
