// Stand-in for the Inferno simulator (a host program that is not rebuilt): leave through one of the exit doors (null: any exit).
package inferno.data2.ai;

import java.util.List;
import java.util.Objects;

import inferno.data2.ANode;

public class ExitGoal implements IGoal {
  public final List<ANode> nodes;

  public ExitGoal(List<ANode> nodes) {
    this.nodes = nodes;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof ExitGoal && Objects.equals(((ExitGoal)o).nodes, nodes);
  }

  @Override
  public int hashCode() {
    return Objects.hash(getClass(), nodes);
  }
}
