package merlin.data.egress.geom;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.vecmath.Point3d;

import merlin.data.IMerlinObj;
import merlin.data.MerlinData;
import merlin.data.NamedMerlinObj;
import merlin.data.egress.IEgressObj;

/**
 * Base of the egress components: in a model they are kept in its geometry index, and their
 * connections are saved with them.
 */
public abstract class AEgressComp extends NamedMerlinObj implements IEgressComp {
  static final long serialVersionUID = 1L;

  protected AEgressComp(String name) {
    super(name);
  }

  /** Re-indexes the component and tells of the change, after its geometry changed. */
  protected void geomChanged() {
    final MerlinData md = (MerlinData) getDomain();
    if (md != null) {
      md.geomLocation.update(this);
    }
    changedEvt(MerlinData.TOPOLOGY);
  }

  @Override
  protected void addToDomain(MerlinData domain, IMerlinObj parent) {
    super.addToDomain(domain, parent);
    domain.geomLocation.add(this);
  }

  @Override
  protected void removeFromDomain(MerlinData domain, IMerlinObj parent) {
    domain.geomLocation.remove(this);
    super.removeFromDomain(domain, parent);
  }

  @Override
  public Object getRestoreObj() {
    return clone();
  }

  /** No-op: the connections are saved with the component. */
  @Override
  public void writeTopology(ObjectOutputStream out) throws IOException {
  }

  /** No-op: the connections are saved with the component. */
  @Override
  public void readTopology(ObjectInputStream in) throws IOException, ClassNotFoundException {
  }

  /** Components lie flat where they are: a point stays as it is. */
  @Override
  public Point3d astarProject(IEgressObj obj, Point3d pt) {
    return pt;
  }
}
