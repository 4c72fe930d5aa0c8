package merlin.data.egress;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collection;

import javax.vecmath.Point3d;

import merlin.data.ICompElement;
import merlin.data.IMerlinObj;
import merlin.data.INamed;
import merlin.data.IRestorable;
import merlin.geom.IMerlinGeomSrc;

public interface IEgressObj extends IMerlinObj, INamed, IRestorable, ICompElement, IMerlinGeomSrc
{
    public Class<? extends IEgressObj>[] getTopoTypes();
    public Collection<? extends IEgressObj> getConnections();
    
    public boolean hasOpenSpots(Class<? extends IEgressObj> objType);
    
    public void disconnectFrom(IEgressObj obj);
    public void connectTo(IEgressObj obj);
    
    public void writeTopology(ObjectOutputStream out) throws IOException;
    public void readTopology(ObjectInputStream in) throws IOException, ClassNotFoundException;
    
    /** Updates the objects topology.  Returns false if the object no longer exists in the domain. */
    public boolean updateTopo();
    
    /** Returns a point thats guarenteed to be inside the room. */
    public Point3d astarGetTestPoint();
    
    /** Project obj onto this obj processing all transforms along the way... */
    public Point3d astarProject(IEgressObj obj, Point3d pt);
    
    /** Returns the point shared with obj. */
    public Point3d astarGetSharedPt(IEgressObj obj);
    
    @Override
    public default boolean getRequiresInvertibleTransform()
    {
        return true;
    }
}
