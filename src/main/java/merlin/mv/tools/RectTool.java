package merlin.mv.tools;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Observer;

import javax.swing.SwingUtilities;

import merlin.builders.ATwoPointBuilder;
import merlin.mv.ModelView;

/**
 * Draws a rectangle: a click sets the first corner, moving the mouse shows the rectangle, a second click sets the
 * opposite corner and the builder makes the geometry; Escape cancels.
 */
public class RectTool extends ATool {
  private final ATwoPointBuilder d_builder;
  private final Observer d_repaint;

  public RectTool(ModelView view, ATwoPointBuilder builder) {
    super(view);
    d_builder = builder;
    d_repaint = (o, arg) -> d_view.repaint();
    d_builder.addObserver(d_repaint);
  }

  @Override
  public void mouseClicked(MouseEvent e) {
    if (!SwingUtilities.isLeftMouseButton(e)) {
      return;
    }
    if (d_builder.getP1() == null) {
      d_builder.setP1(at(e));
    } else {
      d_builder.setP2(at(e));
      d_builder.complete(d_view);
    }
  }

  @Override
  public void mouseMoved(MouseEvent e) {
    if (d_builder.getP1() != null) {
      d_builder.setP2(at(e));
    }
  }

  @Override
  public void keyPressed(KeyEvent e) {
    if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
      d_builder.cancel();
    }
  }

  @Override
  public void deactivate() {
    d_builder.deleteObserver(d_repaint);
    d_builder.cancel();
  }

  @Override
  public void paint(Graphics2D g) {
    g.setColor(Color.BLUE);
    g.setStroke(new BasicStroke(1));
    g.draw(d_view.toScreen(d_builder.getShape()));
  }
}
