package merlin.mv.tools;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Observer;

import javax.swing.SwingUtilities;
import javax.vecmath.Point2d;

import merlin.builders.PolyBuilder;
import merlin.mv.ModelView;

/**
 * Draws a polygon: a click adds a point, moving the mouse shows the next one, a double click or Enter closes the
 * polygon (the builder makes the geometry), Escape cancels it.
 */
public class PolyTool extends ATool {
  private final PolyBuilder d_builder;
  private final Observer d_repaint;

  public PolyTool(ModelView view, PolyBuilder builder) {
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
    if (e.getClickCount() >= 2) {
      d_builder.closePoly(d_view);
    } else {
      d_builder.addPoint(at(e));
    }
  }

  @Override
  public void mouseMoved(MouseEvent e) {
    if (!d_builder.isReadyToBegin()) {
      d_builder.pause();
      d_builder.cancelTestPoints();
      d_builder.addTestPoint(at(e));
      d_builder.resume();
    }
  }

  @Override
  public void keyPressed(KeyEvent e) {
    if (e.getKeyCode() == KeyEvent.VK_ENTER) {
      d_builder.closePoly(d_view);
    } else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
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
    for (Point2d p : d_builder.getPoints()) {
      java.awt.geom.Point2D s = d_view.toScreen(p);
      g.fillRect((int) s.getX() - 2, (int) s.getY() - 2, 5, 5);
    }
  }
}
