/*
 * Models a floor region that occupants cannot cross, or cross only at a reduced speed, while a
 * Boolean variant says it is in place. Its outline is held in an nmt Model. Bounds, simulation
 * geometry and the search test point are all taken from that model's world loops through RoomUtil.
 * setGeom swaps in a new model and then re-indexes the component through geomChanged. The blockage
 * joins no other egress object, so its topology methods report no connections and ignore connect
 * and disconnect requests.
 */
package merlin.data.egress.geom;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.vecmath.Point3d;

import merlin.data.egress.IEgressObj;
import merlin.data.material.Material;
import merlin.data.value.DiscreteVariant;
import merlin.data.value.IVariant;
import merlin.io.inferno.InfernoGeom;
import merlin.io.inferno.InfernoType;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.nmt.Model;
import thunderheadeng.geometry.objs.node.GeomNodeUtil;
import thunderheadeng.geometry.objs.node.IGeomNode;

/**
 * An area of floor that occupants cannot cross (or cross slowed) while it is in place; its state
 * (Boolean, true when in place) changes over time.
 */
public class EgressBlockage extends AEgressComp {
  static final long serialVersionUID = 1L;

  private Model d_model;
  private final Material d_texture;
  private final double d_speedFactor;
  /**
   * Starts as true, meaning the blockage is in place; how the value changes over time is kept in
   * the variant.
   */
  private final IVariant d_state = new DiscreteVariant(Boolean.TRUE);

  /** speedFactor: the fraction of their speed occupants keep on it (0: they cannot cross it). */
  public EgressBlockage(String name, Model model, Material texture, double speedFactor) {
    super(name);
    d_model = model;
    d_texture = texture;
    d_speedFactor = speedFactor;
  }

  /** The picture shown on it, or null. */
  public Material getTexture() {
    return d_texture;
  }

  public double getSpeedFactor() {
    return d_speedFactor;
  }

  public IVariant getState() {
    return d_state;
  }

  @Override
  public void getInfernoGeom(List<InfernoGeom> igs) {
    // Exported as REMOVABLE geometry made of the outline's world loops.
    igs.add(new InfernoGeom(this, InfernoType.REMOVABLE, RoomUtil.worldLoops(d_model)));
  }

  @Override
  public AABox getBounds() {
    return RoomUtil.bounds(RoomUtil.worldLoops(d_model));
  }

  @Override
  public IGeomNode getGeom() {
    return GeomNodeUtil.newNode(d_model);
  }

  @Override
  public void setGeom(IGeomNode geom) {
    // geomChanged then updates the model's geometry index and fires TOPOLOGY, so lookups use the
    // new bounds.
    d_model = RoomUtil.modelOf(geom);
    geomChanged();
  }

  @Override
  public EgressBlockage clone() {
    final EgressBlockage dup = (EgressBlockage) super.clone();
    // The outline is cloned so that the copy, which getRestoreObj keeps for undo, does not share
    // its model with the live blockage.
    dup.d_model = d_model.clone();
    return dup;
  }

  /**
   * Only the name, visibility and outline are restored; texture, speed factor and state are final
   * and stay as they are.
   */
  @Override
  public void restoreFrom(Object obj) {
    final EgressBlockage dup = (EgressBlockage) obj;
    pauseUpdates();
    setName(dup.getName());
    setVisible(dup.isVisible());
    // The snapshot's model is cloned again, so restoring from one snapshot more than once never
    // shares a model.
    setGeom(GeomNodeUtil.newNode(dup.d_model.clone()));
    resumeUpdates();
  }

  ///////////////////////// Topology: a blockage joins nothing ////////////////////////

  @SuppressWarnings("unchecked")
  @Override
  public Class<? extends IEgressObj>[] getTopoTypes() {
    return new Class[0];
  }

  @Override
  public Collection<? extends IEgressObj> getConnections() {
    return Collections.emptyList();
  }

  @Override
  public boolean hasOpenSpots(Class<? extends IEgressObj> objType) {
    return false;
  }

  @Override
  public void connectTo(IEgressObj obj) {
  }

  @Override
  public void disconnectFrom(IEgressObj obj) {
  }

  @Override
  public boolean updateTopo() {
    // With nothing to connect, the update always succeeds.
    return true;
  }

  @Override
  public Point3d astarGetTestPoint() {
    // Uses the minimum corner of the outline's bounding box, so the point need not lie on the
    // blockage itself.
    return RoomUtil.bounds(RoomUtil.worldLoops(d_model)).getMin();
  }

  @Override
  public Point3d astarGetSharedPt(IEgressObj obj) {
    return astarGetTestPoint();
  }
}
