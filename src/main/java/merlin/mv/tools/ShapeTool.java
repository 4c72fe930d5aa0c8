/*
 * Turns mouse and key events into point calls on a drawing builder, which is handled as a
 * PolyBuilder or else as an ATwoPointBuilder. Clicks fix points, mouse moves feed a trial point
 * that follows the mouse, and paint draws the builder's current shape over the plan. The observer
 * added in the constructor repaints the view on every builder change, so the mouse handlers do not
 * repaint themselves.
 */
package merlin.mv.tools;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import javax.swing.SwingUtilities;
import javax.vecmath.Point2d;

import merlin.builders.ATwoPointBuilder;
import merlin.builders.PlanarGeomBuilder;
import merlin.builders.PolyBuilder;
import merlin.mv.ModelView;

/**
 * Draws a shape for a builder. Polygon: a click adds a point, the mouse shows the next, a double click or Enter
 * closes it. Rectangle: a click sets each corner. Escape cancels.
 */
public class ShapeTool extends ATool {
  private final PlanarGeomBuilder d_builder;

  public ShapeTool(ModelView view, PlanarGeomBuilder builder) {
    super(view);
    d_builder = builder;
    d_builder.addObserver((o, arg) -> d_view.repaint());
  }

  @Override
  public void mouseClicked(MouseEvent e) {
    if (!SwingUtilities.isLeftMouseButton(e)) {
      return;
    }
    if (d_builder instanceof PolyBuilder) {
      PolyBuilder poly = (PolyBuilder) d_builder;
      // Swing delivers the first click of a double click with a count of 1, so a double click
      // first adds a point and then closes the polygon.
      if (e.getClickCount() >= 2) {
        poly.closePoly(d_view);
      } else {
        poly.addPoint(at(e));
      }
    } else {
      ATwoPointBuilder rect = (ATwoPointBuilder) d_builder;
      if (rect.getP1() == null) {
        rect.setP1(at(e));
      } else {
        rect.setP2(at(e));
        rect.complete(d_view);
      }
    }
  }

  @Override
  public void mouseMoved(MouseEvent e) {
    // While the builder reports it is ready to begin, a move changes nothing.
    if (d_builder.isReadyToBegin()) {
      return;
    }
    if (d_builder instanceof PolyBuilder) {
      PolyBuilder poly = (PolyBuilder) d_builder;
      // Between pause and resume, the old trial point is dropped and the new one added as one
      // batch, so observers see a single change instead of two.
      poly.pause();
      poly.cancelTestPoints();
      poly.addTestPoint(at(e));
      poly.resume();
    } else {
      ((ATwoPointBuilder) d_builder).setP2(at(e));
    }
  }

  @Override
  public void keyPressed(KeyEvent e) {
    // Enter only closes polygons; a rectangle ignores it.
    if (e.getKeyCode() == KeyEvent.VK_ENTER && d_builder instanceof PolyBuilder) {
      ((PolyBuilder) d_builder).closePoly(d_view);
    } else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
      d_builder.cancel();
    }
  }

  @Override
  public void deactivate() {
    d_builder.cancel();
  }

  @Override
  public void paint(Graphics2D g) {
    g.setColor(Color.BLUE);
    g.setStroke(new BasicStroke(1));
    g.draw(d_view.toScreen(d_builder.getShape()));
    if (d_builder instanceof PolyBuilder) {
      for (Point2d p : ((PolyBuilder) d_builder).getPoints()) {
        Point2D s = d_view.toScreen(p);
        // Draws a 5 by 5 pixel square centred on the point, from two pixels before it to two
        // after.
        g.fillRect((int) s.getX() - 2, (int) s.getY() - 2, 5, 5);
      }
    }
  }
}
