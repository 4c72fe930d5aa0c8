package merlin.mv.tools;

import java.awt.event.MouseEvent;
import java.util.Collections;

import javax.swing.SwingUtilities;

import merlin.data.MerlinData;
import merlin.mv.ModelView;

/**
 * A click selects the object under the mouse (with Shift, adds it to or takes it from the selection); a click on
 * nothing clears the selection.
 */
public class SelectTool extends ATool {

  public SelectTool(ModelView view) {
    super(view);
  }

  @Override
  public void mouseClicked(MouseEvent e) {
    if (!SwingUtilities.isLeftMouseButton(e)) {
      return;
    }
    MerlinData data = d_view.getData();
    Object obj = d_view.pick(at(e));
    if (!e.isShiftDown()) {
      data.selection.set(obj == null ? Collections.emptyList() : Collections.singletonList(obj));
    } else if (obj != null && data.selection.contains(obj)) {
      data.selection.remove(obj);
    } else if (obj != null) {
      data.selection.add(obj);
    }
  }
}
