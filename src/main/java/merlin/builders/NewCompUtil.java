package merlin.builders;

import merlin.actions.Undo;
import merlin.data.MerlinData;
import merlin.data.egress.Floor;
import merlin.data.egress.geom.IEgressComp;

/**
 * Puts new components into the model.
 */
public class NewCompUtil {
  /**
   * Adds comp to the active floor, with an undo entry that takes it away again.   Call with the model write-locked,
   * inside an undo group.
   */
  public static void addEgressComp(MerlinData data, IEgressComp comp) {
    Floor floor = data.floors.getActive();
    floor.add(comp);
    Undo.insertUndoEntry_delete(data, floor, comp);
  }
}
