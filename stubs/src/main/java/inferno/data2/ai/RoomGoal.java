// Stand-in for the Inferno simulator (a host program that is not rebuilt): walk into one of the rooms.
package inferno.data2.ai;

import java.util.List;
import java.util.Objects;

import inferno.data2.ANode;

public class RoomGoal implements IGoal {
  public final List<ANode> nodes;

  public RoomGoal(List<ANode> nodes) {
    this.nodes = nodes;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof RoomGoal && Objects.equals(((RoomGoal)o).nodes, nodes);
  }

  @Override
  public int hashCode() {
    return Objects.hash(getClass(), nodes);
  }
}
