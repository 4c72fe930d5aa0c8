package merlin.mv.tools;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;
import javax.vecmath.Point2d;

import merlin.builders.DoorBuilder;
import merlin.data.egress.geom.EgressDoor.SearchResult;
import merlin.geom.Geometry;
import merlin.mv.ModelView;

import thunderheadeng.units.UnitPoint3D;

/**
 * Adds doors. The door found at the mouse is shown while it moves and a click adds it; a two point door takes a
 * first click for one side of the opening, then shows and adds the door up to the mouse.
 */
public class DoorTool extends ATool {
  private final DoorBuilder d_builder;
  private final boolean d_twoPoint;
  private boolean d_started = false;

  public DoorTool(ModelView view, DoorBuilder builder, boolean twoPoint) {
    super(view);
    d_builder = builder;
    d_twoPoint = twoPoint;
  }

  private UnitPoint3D toPoint(MouseEvent e) {
    Point2d p = at(e);
    return new UnitPoint3D(p.x, p.y, d_view.getWorkingPlane().getZLoc().getValue(Geometry.LENGTH_UNIT),
                           Geometry.LENGTH_UNIT);
  }

  @Override
  public void mouseMoved(MouseEvent e) {
    if (d_started) {
      d_builder.setP2(toPoint(e));
    } else {
      d_builder.setP1(toPoint(e));
    }
    d_view.repaint();
  }

  @Override
  public void mouseClicked(MouseEvent e) {
    if (!SwingUtilities.isLeftMouseButton(e)) {
      return;
    }
    if (d_twoPoint && !d_started) {
      d_builder.setP1(toPoint(e));
      d_started = true;
      return;
    }
    d_builder.addDoor(d_view);
    deactivate();
    d_view.repaint();
  }

  @Override
  public void keyPressed(KeyEvent e) {
    if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
      deactivate();
      d_view.repaint();
    }
  }

  @Override
  public void deactivate() {
    d_started = false;
    d_builder.setP2(null);
  }

  @Override
  public void paint(Graphics2D g) {
    SearchResult found = d_builder.getSearchResult();
    if (found != null) {
      g.setColor(Color.ORANGE);
      g.setStroke(new BasicStroke(6));
      g.draw(d_view.toScreen(ModelView.doorSegment(found.door)));
    }
  }
}
