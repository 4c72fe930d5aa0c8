// Stand-in for the Inferno simulator (a host program that is not rebuilt): wait until carried inside one of the rooms (elevator discharge).
package inferno.data2.ai;

import java.util.List;
import java.util.Objects;

import inferno.data2.ANode;

public class WaitUntilInsideGoal implements IGoal {
  public final List<ANode> nodes;

  public WaitUntilInsideGoal(List<ANode> nodes) {
    this.nodes = nodes;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof WaitUntilInsideGoal && Objects.equals(((WaitUntilInsideGoal)o).nodes, nodes);
  }

  @Override
  public int hashCode() {
    return Objects.hash(getClass(), nodes);
  }
}
