package merlin.data.egress.scripting;

import java.util.ArrayList;
import java.util.Random;
import java.util.Set;

import merlin.data.Composite;
import merlin.data.MerlinData;
import merlin.data.egress.geom.EgressDoor;
import merlin.data.egress.geom.IEgressComp;
import merlin.data.stat.ConstantCurve;
import merlin.data.stat.ICurve;

import org.jscience.physics.units.SI;

import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.LinkedIdentityHashSet;

/**
 * What occupants do: after a start delay, the actions (members) in order, then leave through one
 * of the exits (any exit of the model when none is named).
 */
public class Behavior extends Composite<IBehaviorAction> {
  static final long serialVersionUID = 1L;

  private final ICurve d_delay;
  private final LinkedIdentityHashSet<EgressDoor> d_exits = new LinkedIdentityHashSet<>();

  /** Starts at once and goes to any exit. */
  public Behavior(String name) {
    this(name, new ConstantCurve(new UnitDouble(0, SI.SECOND)));
  }

  public Behavior(String name, ICurve delay) {
    super(name);
    d_delay = delay;
  }

  /** The start delay of the occupant with the given seed. */
  public UnitDouble getDelayVal(Random rand, long seed) {
    rand.setSeed(seed);
    return d_delay.getValue(rand);
  }

  /** The exits named for the occupants; empty for any exit. */
  public Set<EgressDoor> getExits() {
    return d_exits;
  }

  /** The named exits, or every exit door of the model. */
  public IDestination getExitDestination() {
    return () -> {
      if (!d_exits.isEmpty()) {
        return new ArrayList<IEgressComp>(d_exits);
      }
      return new ArrayList<IEgressComp>(((MerlinData) getDomain()).getAllExits());
    };
  }
}
