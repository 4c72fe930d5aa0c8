package merlin.mv.tools;

import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.vecmath.Point2d;

import merlin.mv.ModelView;

/**
 * A way the model view uses the mouse and keys: while it is the view's tool it hears the view's mouse and key events
 * and draws over the plan.
 */
abstract public class ATool extends MouseAdapter implements KeyListener {
  protected final ModelView d_view;

  protected ATool(ModelView view) {
    d_view = view;
  }

  /** Called when the view drops the tool: forget what is half done. */
  public void deactivate() {
  }

  /** Draws the tool's feedback in screen coordinates (see ModelView.toScreen). */
  public void paint(Graphics2D g) {
  }

  /** The point under the mouse, in metres on the working plane. */
  protected Point2d at(MouseEvent e) {
    return d_view.toWorld(e.getPoint());
  }

  @Override
  public void keyPressed(KeyEvent e) {
  }

  @Override
  public void keyReleased(KeyEvent e) {
  }

  @Override
  public void keyTyped(KeyEvent e) {
  }
}
