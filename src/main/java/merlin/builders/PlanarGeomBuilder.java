/*
 * Serves as the base for tools that draw a 2D shape on a horizontal working plane and hand the
 * resulting planar face to a pluggable IGeomBuilder. Subclasses supply the shape, the readiness
 * test and reset. The height lives in the shared WorkingPlane. This class observes that plane and
 * turns each of its notifications into a Z_LOC property change. addGeom turns the current shape
 * into a face at that height, then runs the builder through UIHook.
 */
package merlin.builders;

import java.awt.Component;
import java.awt.Shape;
import java.awt.geom.Area;
import java.util.Observable;
import java.util.Observer;

import merlin.MerlinApp;
import merlin.actions.AMerlinOp;
import merlin.actions.UIHook;
import merlin.data.MerlinData;
import merlin.geom.Geometry;
import merlin.util.MerlinProps;

import org.jscience.physics.units.SI;

import thunderheadeng.geometry.Plane3d;
import thunderheadeng.geometry.Util;
import thunderheadeng.geometry.objs.IPlanarFace;
import thunderheadeng.geometry.objs.ShapeGeom;
import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.IPropertySet;

abstract public class PlanarGeomBuilder extends MerlinProps implements Observer,
                                                                       IPropertySet {

  public static final Object NAME_CHANGED = "PlanarGeomBuilder.NAME_CHANGED";
  public static final Object NAV_GEOM_TYPE = "PlanarGeomBuilder.NAV_GEOM_TYPE";
  public static final Object COMPLETED = "PlanarGeomBuilder.COMPLETED";
  public static final Object CANCELLED = "PlanarGeomBuilder.CANCELLED";
  /**
   * Listeners are told of height changes under this key; the value itself is read from the working
   * plane.
   */
  public static final IPropertySet.Prop<UnitDouble> Z_LOC = new IPropertySet.Prop<>("PlanarGeomBuilder.Z_LOC", new UnitDouble(0, SI.METER));

  private final MerlinData  d_data;

  private final WorkingPlane d_workingPlane;
  
  private final IGeomBuilder d_builder;

  public PlanarGeomBuilder(MerlinData data, WorkingPlane workingPlane, IGeomBuilder builder) {
    d_data = data;
    d_builder = builder;
    d_workingPlane = workingPlane;
    // Registering here is what makes height changes made through setZLoc or elsewhere reach this
    // builder's listeners.
    d_workingPlane.addWeakObserver(this);
  }
  
  @Override
  public void update(Observable o, Object arg) {
    // Fires for every plane notification, whatever arg holds.
    firePropChanged(Z_LOC);
  }
  
  protected MerlinData getModel() {
    return d_data;
  }

  /**
   * Does not fire an event itself; the change comes back through update.
   */
  public void setZLoc(UnitDouble zLoc) {
    d_workingPlane.setZLoc(zLoc);
  }

  public UnitDouble getZLoc() {
    return d_workingPlane.getZLoc();
  }

  public void cancel() {
    pause();
    // reset runs before CANCELLED fires, so listeners see the cleared state.
    reset();
    firePropChanged(CANCELLED);
    resume();
  }
  
  protected void addGeom(Component owner) {
    // place the shape as a planar face at the working plane's height

    final Shape shape = getShape();
    // Plane (0, 0, 1, -z) is the horizontal plane at height z; for zLoc 3 m the offset is -3. The
    // two transforms map the shape's local 2D coordinates to world space and back.
    final IPlanarFace face = new ShapeGeom.AreaFace(new Area(shape),
                                              Util.getLocalToWorldXform(new Plane3d(0, 0, 1,
                                                                                    -getZLoc().getValue(Geometry.LENGTH_UNIT))), //
                                              Util.getWorldToLocalXform(new Plane3d(0, 0, 1,
                                                                                    -getZLoc().getValue(Geometry.LENGTH_UNIT))));

    // The face is built on the calling thread before the op is queued, so later height or shape
    // changes do not affect it.
    UIHook.run(owner, "PlanarGeomBuilder.addGeom", new AMerlinOp() {
      @Override
      public void run(MerlinApp app, MerlinData model) {
        d_builder.build(model, PlanarGeomBuilder.this, face);
      }
    }, 6);
  }
  
  // derived classes
  // -----------------------------------------------------------------------

  /**
   * Cancel the current entity. 
   */
  abstract protected void reset();

  /**
   * Returned in the working plane's local 2D coordinates, which addGeom lifts to the plane's
   * height.
   */
  abstract public Shape getShape();

  abstract public boolean isReadyToBegin();
  
  // inner types
  // -----------------------------------------------------------------------
  
  public static interface IGeomBuilder {
    /**
     * Receives the model from the op, the calling builder and the finished face; it is responsible
     * for its own locking and undo.
     */
    public void build(MerlinData data, PlanarGeomBuilder builder, IPlanarFace geom);
  }
}
