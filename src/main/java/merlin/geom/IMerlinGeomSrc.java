package merlin.geom;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.ConvexHull;
import thunderheadeng.geometry.objs.node.IGeomNode;
import thunderheadeng.geometry.search.ITest;
import thunderheadeng.scene3d.geom.DisplayGeom;
import thunderheadeng.scene3d.geom.IDisplayProps;
import thunderheadeng.scene3d.geom.IDisplayableGeomSrc;
import thunderheadeng.scene3d.picking.IBoxCollector;
import thunderheadeng.scene3d.picking.IIsectCollector;
import thunderheadeng.scene3d.picking.IIsectFilter;

/** A model object with geometry that can be shown, found and transformed. */
public interface IMerlinGeomSrc extends IDisplayableGeomSrc {
  public IGeomNode getGeom();

  public void setGeom(IGeomNode geom);

  /** Whether a transform applied to this object must be invertible (no flattening). */
  public boolean getRequiresInvertibleTransform();

  public default AABox getBounds() {
    return getGeom().getBoundingBox(new AABox());
  }

  // The 3D renderer is not rebuilt (the plan view draws the model itself): these renderer
  // hooks show and pick nothing unless an object says otherwise.

  public default DisplayGeom getDisplayGeom(IDisplayProps props) {
    return DisplayGeom.EMPTY;
  }

  public default void getAll(IBoxCollector collector, IIsectFilter filter) {
  }

  public default void pickBox(IBoxCollector collector, IIsectFilter filter, ConvexHull hull) {
  }

  public default void pickPoints(IIsectCollector collector, IIsectFilter filter, Point3d pos,
      Point3d dir, Vector3d up, ITest<AABox> cancel) {
  }
}
