// Stand-in for the Inferno simulator (a host program that is not rebuilt): a change the run makes to the model at a set time.
package inferno.sim;

import java.util.List;

import inferno.data2.ANode;
import inferno.data2.Blockage;
import inferno.data2.ITimeEstimate;
import inferno.data2.SpeedModifier;
import inferno.data2.Tri;

public abstract class EngineOp {
  public abstract void apply(KB kb);

  /** Closes the door for the estimate's time, or opens it (null). */
  public static class SetDoorClosed extends EngineOp {
    public final ANode door;
    public final ITimeEstimate closed;

    public SetDoorClosed(ANode door, ITimeEstimate closed) {
      this.door = door;
      this.closed = closed;
    }

    @Override
    public void apply(KB kb) {
      door.closed = closed;
    }
  }

  public static class AddBlockage extends EngineOp {
    public final Blockage blockage;

    public AddBlockage(Blockage blockage) {
      this.blockage = blockage;
    }

    @Override
    public void apply(KB kb) {
      for (int id : blockage.triIds)
        kb.getMesh().tris.get(id).blockageFactor = blockage.speedFactor;
    }
  }

  public static class RemoveBlockage extends EngineOp {
    public final Blockage blockage;

    public RemoveBlockage(Blockage blockage) {
      this.blockage = blockage;
    }

    @Override
    public void apply(KB kb) {
      for (int id : blockage.triIds)
        kb.getMesh().tris.get(id).blockageFactor = 1.0;
    }
  }

  public static class SetSpeedModifier extends EngineOp {
    public final List<Tri> tris;
    public final SpeedModifier mod;

    public SetSpeedModifier(List<Tri> tris, SpeedModifier mod) {
      this.tris = tris;
      this.mod = mod;
    }

    @Override
    public void apply(KB kb) {
      for (Tri t : tris)
        t.speedModifier = mod;
    }
  }
}
