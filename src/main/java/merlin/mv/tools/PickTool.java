package merlin.mv.tools;

import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;
import javax.vecmath.Point2d;

import merlin.geom.IMerlinGeomSrc;
import merlin.mv.ModelView;

/**
 * Picks points for a ZPickListener: a click on an object with geometry tells the listener the object and the point
 * on its top under the mouse.
 */
public class PickTool extends ATool {
  private final ZPickListener d_listener;

  public PickTool(ModelView view, ZPickListener listener) {
    super(view);
    d_listener = listener;
  }

  @Override
  public void mouseClicked(MouseEvent e) {
    if (!SwingUtilities.isLeftMouseButton(e)) {
      return;
    }
    Point2d p = at(e);
    Object obj = d_view.pick(p);
    if (obj instanceof IMerlinGeomSrc) {
      IMerlinGeomSrc src = (IMerlinGeomSrc) obj;
      d_listener.pointPicked(src, d_view.pointOn(src, p));
    }
  }

  @Override
  public void deactivate() {
    d_listener.stopPicking();
  }
}
