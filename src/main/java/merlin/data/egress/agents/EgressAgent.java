/*
 * Represents one egress occupant: a name, a visibility flag, an occupant profile paired with a
 * per-agent seed, a behavior, and an OccLocation that holds its point, room, overlapping agents
 * and validity flags. Generic getProperty/setProperty calls dispatch on key identity to the
 * setters. Those setters wrap edits in pauseUpdates/resumeUpdates and raise change events tagged
 * with topology, overlap, profile or location. A topology event leads the domain to call
 * updateTopo, which re-snaps the location through findValidOccLocation. The nested AgentGeom and
 * LocHandle expose the location as a draggable point, and a drag with no valid room throws to
 * revert the edit.
 */
package merlin.data.egress.agents;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Random;
import java.util.Set;
import java.util.function.Predicate;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import merlin.MerlinApp;
import merlin.data.AMerlinObj;
import merlin.data.IMerlinObj;
import merlin.data.MerlinData;
import merlin.data.NamedMerlinObj;
import merlin.data.egress.IEgressObj;
import merlin.data.egress.geom.EgressDoor;
import merlin.data.egress.geom.EgressStair;
import merlin.data.egress.geom.IEgressOccupiable;
import merlin.data.egress.scripting.Behavior;
import merlin.data.stat.ConstantCurve;
import merlin.data.stat.IDistributedVal;
import merlin.data.stat.UrnUtil;
import merlin.geom.Geometry;
import merlin.io.MerlinIO;
import merlin.io.MerlinOIS;

import org.jscience.physics.units.SI;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.ConvexHull;
import thunderheadeng.geometry.Util3D;
import thunderheadeng.geometry.manip.IHandle;
import thunderheadeng.geometry.manip.IManipulatable;
import thunderheadeng.geometry.objs.IDOF;
import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.geometry.objs.IPointOptimizer;
import thunderheadeng.geometry.objs.IPrimitive;
import thunderheadeng.geometry.objs.Point;
import thunderheadeng.geometry.objs.TransformInfo;
import thunderheadeng.geometry.objs.node.GeomNodeUtil;
import thunderheadeng.geometry.objs.node.IGeomNode;
import thunderheadeng.geometry.search.IResult;
import thunderheadeng.geometry.search.ITest;
import thunderheadeng.scene3d.geom.DisplayGeom;
import thunderheadeng.scene3d.geom.IDisplayProps;
import thunderheadeng.scene3d.navtools.SnapMode;
import thunderheadeng.scene3d.picking.DefaultFilter;
import thunderheadeng.scene3d.picking.GeomType;
import thunderheadeng.scene3d.picking.IBoxCollector;
import thunderheadeng.scene3d.picking.IIsectCollector;
import thunderheadeng.scene3d.picking.IIsectFilter;
import thunderheadeng.scene3d.picking.ISnapConstraint;
import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.Filters;
import thunderheadeng.util.IPropertySet;
import thunderheadeng.util.Pair;
import thunderheadeng.util.Sets;
import thunderheadeng.util.TypeFilter;

public class EgressAgent extends AMerlinObj implements Serializable, IEgressObj
{
    static final long serialVersionUID = 1L;
    
    public static final UnitDouble AVG_SHOULDER_WIDTH =
            new UnitDouble(0.4558, SI.METER);
            
    /** String */
    public static final Object NAME = NamedMerlinObj.NAME;
    
    /** Point3d */
    public static final Object LOC = "Agent.LOC";
    
    public static final Object ORIENT = "Agent.ORIENT";
    
    /** OccProfile */
    public static final Object PROFILE = "Agent.Profile";
    
    /** Behavior */
    public static final Object BEHAVIOR = "Agent.Behavior";
    
    /**
     * Combines the profile's property keys with the agent's own keys. getPropTypes returns this
     * one set for every topology id.
     */
    private static final Set<Object> s_propTypes = Sets
            .appendLHS(OccProfile.PROP_TYPES, new Object[] {LOC, NAME, PROFILE, BEHAVIOR,
                    MerlinData.VISIBILITY});
                    
    private String d_name;
    /**
     * Replaced wholesale by setLocation, disconnectFrom and updateTopo. connectTo and
     * disconnectFrom also add and remove overlapping agents in place.
     */
    private OccLocation d_location;
    private Behavior d_behavior;
    private boolean d_visible;
    private OccProfile d_profile;
    /**
     * Passed to every distributed-value lookup, so sampled profile values such as diameter or
     * model id are tied to this agent. setProfileSeed only reacts when the value actually changes.
     */
    private long d_profileSeed;
    
    /** 
     * For reading older files where this object might contain the enclosing exit door(s).
     */
    private Object d_exit = null;
    
    public EgressAgent(OccProfile prof, Behavior behavior)
    {
        // Draws a fresh seed, so two agents built from the same profile can sample different
        // distributed values.
        this(prof, behavior, OccProfile.newSeed());
    }
    
    public EgressAgent(OccProfile prof, Behavior behavior, long seed)
    {
        // Starts at the origin with no room. A room is only assigned once updateTopo runs in a
        // domain.
        d_location = new OccLocation(new Point3d());
        d_visible = true;
        
        // Precondition: the profile must already have a parent. This is only checked when
        // assertions are enabled.
        assert prof.getProfParent() != null;
        
        d_profile = prof;
        d_behavior = behavior;
        
        d_profileSeed = seed;
    }
    
    /**
     * After default field reading, fills gaps left by older streams. A missing profile becomes an
     * empty OccProfile. Files before VER_0004 carry no seed field, which would otherwise stay at
     * 0, so they get a random seed instead.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
        
        if(d_profile == null)
        {
            d_profile = new OccProfile();
        }
        
        //older files did not store the profile seed...
        //generate a randomized one...
        if(MerlinOIS.isPrior(in, MerlinIO.Version.VER_0004))
        {
            d_profileSeed = OccProfile.newSeed();
        }
    }
    
    /**
     * No-op, location stores all topology.
     */
    @Override
    public void writeTopology(ObjectOutputStream out) throws IOException
    {
    }
    
    /**
     * No-op, location stores all topology.
     */
    @Override
    public void readTopology(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
    }
    
    @Override
    public EgressAgent clone()
    {
        try
        {
            // The super clone copies fields shallowly. Only the profile is cloned deeply, so edits
            // to the copy's profile do not reach the original. Location, behavior and name stay
            // shared.
            EgressAgent dup = (EgressAgent)super.clone();
            dup.d_profile = d_profile.clone();
            
            return dup;
        }
        
        catch(Throwable e)
        {
            // Any failure, including the checked CloneNotSupportedException, is rethrown as is
            // through sneakyThrow without being declared.
            throw sneakyThrow(e);
        }
    }
    
    public Predicate<IEgressOccupiable> getRoomFilter()
    {
        return getRoomFilter(d_profile);
    }
    
    public static Predicate<IEgressOccupiable> getRoomFilter(OccProfile prof)
    {
        // If the dominant value of the can-use-stairs distribution is true, every occupiable is
        // accepted; otherwise stairs are rejected. updateTopo, getGeom and AgentGeom all use this
        // when placing the agent.
        return UrnUtil.getDominant(prof.getProperty(OccProfile.PROP_CAN_USE_STAIRS))
                ? Filters.acceptAll(IEgressOccupiable.class)
                : new TypeFilter(EgressStair.class).negate();
    }
    
    @Override
    public Object getRestoreObj()
    {
        // The undo snapshot is a clone, so it holds its own copy of the profile.
        return clone();
    }
    
    @Override
    public void restoreFrom(Object obj)
    {
        assert obj instanceof EgressAgent;
        
        EgressAgent dup = (EgressAgent)obj;
        // Pauses updates so all the copied fields raise their events as one batch. setProfile and
        // setLocation are used rather than field writes, so topology, overlap and location events
        // still fire.
        pauseUpdates();
        
        d_name = dup.d_name;
        setProfile(dup.d_profile);
        d_behavior = dup.d_behavior;
        d_profileSeed = dup.d_profileSeed;
        d_visible = dup.d_visible;
        // setLocation takes only the snapshot's point. The room and overlaps are kept until the
        // topology update re-derives them.
        setLocation(dup.d_location);
        
        changedEvt();
        resumeUpdates();
    }
    
    @Override
    public boolean updateTopo()
    {
        // Re-snaps the current point with the sampled shoulder width and this agent's room filter,
        // passing itself as the last argument. The result replaces the whole location, room
        // included. The method always reports success.
        d_location = ((MerlinData)getDomain()).findValidOccLocation(d_location.point,
                getShoulderWidth(), true, true, true, getRoomFilter(), this);
                
        changedEvt();
        
        return true;
    }
    
    @Override
    public boolean hasOpenSpots(Class<? extends IEgressObj> objType)
    {
        // Ignores the type asked about. An agent has an open spot only while it has no room, so it
        // takes at most one room connection.
        return d_location.room == null;
    }
    
    private void markTopoDirty()
    {
        changedEvt(MerlinData.TOPOLOGY);
    }
    
    @Override
    public Class<? extends IEgressObj>[] getTopoTypes()
    {
        return new Class[] {IEgressOccupiable.class, EgressAgent.class};
    }
    
    @Override
    public Collection<? extends IEgressObj> getConnections()
    {
        // Capacity covers every overlapping agent plus one slot for a possible room.
        final ArrayList<IEgressObj> topo =
                new ArrayList<>(d_location.getOverlappingAgents().size() + 1);
        // The room, when present, is listed before the overlapping agents.
        if(d_location.room != null)
        {
            topo.add(d_location.room);
        }
        
        topo.addAll(d_location.getOverlappingAgents());
        
        return topo;
    }
    
    @Override
    public void connectTo(IEgressObj obj)
    {
        // Only agents are recorded here; rooms come from updateTopo. The event fires only when add
        // reports that the agent was newly added.
        if(obj instanceof EgressAgent && d_location.add((EgressAgent)obj))
        {
            changedEvt(MerlinData.CONNECTION);
        }
    }
    
    @Override
    public void disconnectFrom(IEgressObj obj)
    {
        if(obj instanceof IEgressOccupiable)
        {
            // Compares by identity, so only the current room is dropped. The point, overlaps and
            // flags carry over into the new location.
            if(d_location.room == obj)
            {
                d_location = new OccLocation(null, d_location.getOverlappingAgents(),
                        d_location.overlapsWalls, d_location.failsFilter,
                        d_location.point);
                        
                changedEvt(MerlinData.CONNECTION);
            }
        }
        
        else if(obj instanceof EgressAgent)
        {
            if(d_location.remove((EgressAgent)obj))
            {
                changedEvt(MerlinData.CONNECTION);
            }
        }
    }
    
    @Override
    protected void addToDomain(MerlinData domain, IMerlinObj parent)
    {
        super.addToDomain(domain, parent);
        // Registers with the domain's overlap detector and binds the profile, so later overlap
        // updates and profile lookups have a domain.
        domain.agentOverlapDetector.add(this);
        d_profile.setDomain(domain);
    }
    
    @Override
    protected void removeFromDomain(MerlinData domain, IMerlinObj parent)
    {
        // Undoes addToDomain in reverse order before the parent cleanup runs.
        d_profile.setDomain(null);
        domain.agentOverlapDetector.remove(this);
        super.removeFromDomain(domain, parent);
    }
    
    @Override
    public Point3d astarGetTestPoint()
    {
        // Every A* hook, with any argument, resolves the agent to its single location point.
        return d_location.point;
    }
    
    @Override
    public Point3d astarProject(IEgressObj obj, Point3d pt)
    {
        return d_location.point;
    }
    
    @Override
    public Point3d astarGetSharedPt(IEgressObj obj)
    {
        return d_location.point;
    }
    
    private void markOverlapDirty()
    {
        // Outside a domain there is no overlap detector, so overlap changes are silently skipped.
        if(getDomain() != null)
        {
            ((MerlinData)getDomain()).agentOverlapDetector.update(this);
        }
    }
    
    @Override
    public boolean isVisible()
    {
        return d_visible;
    }
    
    @Override
    public void setVisible(boolean visible)
    {
        if(visible != d_visible)
        {
            d_visible = visible;
            changedEvt(MerlinData.VISIBILITY);
        }
    }
    
    @Override
    public void setName(String name)
    {
        d_name = name;
        changedEvt(NAME);
    }
    
    @Override
    public String getName()
    {
        return d_name;
    }
    
    public UnitDouble getShoulderWidth()
    {
        // Samples the diameter distribution with this agent's seed. A new Random is created on
        // each call.
        return calcDistributedProfileVal(OccProfile.PROP_DIAMETER, new Random());
    }
    
    public UnitDouble getMaxShoulderWidth()
    {
        // Upper bound of the diameter distribution, not this agent's sampled value.
        return d_profile.getProperty(OccProfile.PROP_DIAMETER).getMax();
    }
    
    public UnitDouble getMaxSpeed()
    {
        return d_profile.getProperty(OccProfile.PROP_MAXVEL).getMax();
    }
    
    public String getModelId()
    {
        // The occupant model id is drawn from its distribution with this agent's seed.
        return d_profile.getDistVal(OccProfile.PROP_OCCMODEL, new Random(), d_profileSeed);
    }
    
    public long getProfileSeed()
    {
        return d_profileSeed;
    }
    
    public void newProfileSeed()
    {
        setProfileSeed(OccProfile.newSeed());
    }
    
    public void setProfileSeed(long seed)
    {
        if(d_profileSeed != seed)
        {
            d_profileSeed = seed;
            // A new seed can change every sampled value, so topology and overlaps are refreshed.
            updateProps();
        }
    }
    
    public void setLocation(OccLocation loc)
    {
        // If the location is equal under OccLocation.equals, the method returns early and raises
        // no events.
        if(d_location.equals(loc))
        {
            //nothing changed don't generate an event...
            return;
        }
        
        // Only the point of loc is used. Room, overlaps and flags stay stale until the topology
        // event triggers updateTopo.
        d_location =
                new OccLocation(d_location.room, d_location.getOverlappingAgents(),
                        d_location.overlapsWalls, d_location.failsFilter,
                        loc.point);
                        
        markTopoDirty();
        markOverlapDirty();
        changedEvt(LOC);
    }
    
    public IEgressOccupiable getRoom()
    {
        return d_location.room;
    }
    
    public Point3d getLocation()
    {
        return d_location.point;
    }
    
    public OccLocation getLocInfo()
    {
        return d_location;
    }
    
    @Override
    public IGeomNode getGeom()
    {
        // The radius is half the sampled shoulder width in Geometry.LENGTH_UNIT. For example, a
        // width of 0.5 gives a radius of 0.25.
        return GeomNodeUtil.newNode(new AgentGeom(d_location, getShoulderWidth()
                .getValue(Geometry.LENGTH_UNIT) * 0.5d, getRoomFilter()));
    }
    
    @Override
    public void setGeom(IGeomNode geom)
    {
        // Flattened first so the local geometry is the shape itself. AgentGeom and Point are the
        // only shapes that move the agent; any other shape is ignored.
        geom = geom.flatten();
        if(geom.getLocalGeom() instanceof AgentGeom)
        {
            setLocation(((AgentGeom)geom.getLocalGeom()).location);
            return;
        }
        
        else if(geom.getLocalGeom() instanceof Point)
        {
            setLocation(new OccLocation(((Point)geom.getLocalGeom()).loc));
            return;
        }
        
    }
    
    @Override
    public DisplayGeom getDisplayGeom(IDisplayProps props)
    {
        // The agent adds no display geometry of its own, and the picking methods below collect
        // nothing.
        return DisplayGeom.EMPTY;
    }
    
    @Override
    public void getAll(IBoxCollector collector, IIsectFilter filter)
    {
    }
    
    @Override
    public void pickBox(IBoxCollector collector, IIsectFilter filter, ConvexHull hull)
    {
    }
    
    @Override
    public void pickPoints(IIsectCollector collector, IIsectFilter filter, Point3d pos,
            Point3d dir, Vector3d up, ITest<AABox> cancel)
    {
    }
    
    @Override
    public String toString()
    {
        return "name=" + d_name + " loc=" + getLocation();
    }
    
    public OccProfile getProfile()
    {
        return d_profile;
    }
    
    public void setProfile(OccProfile profile)
    {
        d_profile = profile;
        // Binds the new profile to the current domain, which is null when the agent is outside
        // one.
        d_profile.setDomain(getDomain());
        
        //needed to get topology regenerated...
        pauseUpdates();
        markTopoDirty();
        changedEvt(PROFILE);
        
        resumeUpdates();
    }
    
    public void setProfileParent(OccProfile newParent)
    {
        pauseUpdates();
        
        d_profile.setProfParent(newParent);
        markTopoDirty();
        changedEvt(PROFILE);
        resumeUpdates();
    }
    
    /**
     * Returns the raw legacy exit object and clears it, so only the first call sees it.
     */
    public Object getAndClearPre9ExitObj()
    {
        final Object ret = d_exit;
        d_exit = null;
        return ret;
    }
    
    /**
     * Turns the legacy exit field into a set: none gives an empty set, one door gives a
     * single-element set, and anything else is cast to a set.
     */
    public Set<EgressDoor> getAndClearPre17Exits()
    {
        try
        {
            if(d_exit == null)
            {
                return Collections.emptySet();
            }
            
            else if(d_exit instanceof EgressDoor)
            {
                return Sets.fromArrayIHS(new EgressDoor[] {(EgressDoor)d_exit});
            }
            
            else
            {
                return (Set<EgressDoor>)d_exit;
            }
        }
        
        finally
        {
            // The finally block clears the field even on return or on a failed cast, so a second
            // call always yields the empty set.
            d_exit = null;
        }
    }
    
    public Behavior getBehavior()
    {
        return d_behavior;
    }
    
    public void setBehavior(Behavior behavior)
    {
        d_behavior = behavior;
        changedEvt();
    }
    
    @Override
    public Set<Object> getPropTypes(int topoId)
    {
        return s_propTypes;
    }
    
    @Override
    public Object getProperty(Object propName)
    {
        // Keys are matched by identity, so equal but distinct key objects fall through to
        // NOT_SUPPORTED.
        if(propName == MerlinData.VISIBILITY)
        {
            return Boolean.valueOf(isVisible());
        }
        
        else if(propName == LOC)
        {
            return getLocation();
        }
        
        else if(propName == NAME)
        {
            return d_name;
        }
        
        else if(propName == PROFILE)
        {
            return d_profile;
        }
        
        else if(propName == BEHAVIOR)
        {
            return getBehavior();
        }
        
        else if(propName instanceof IPropertySet.Prop<?>)
        {
            // Profile properties resolve per agent. Distributed ones come back as this agent's
            // sampled value rather than the distribution.
            return getProfileProp((IPropertySet.Prop)propName);
        }
        
        //get whether or not a property is local...
        else if(propName instanceof OccProfile.IsLocalProp)
        {
            // For an IsLocalProp key, the profile reports whether the property is overridden
            // locally or inherited from the parent.
            return getProfile().getProperty(propName);
        }
        
        else if(propName == OccProfile.PROP_PROF_PARENT)
        {
            return getProfile().getProfParent();
        }
        
        else
        {
            return NOT_SUPPORTED;
        }
    }
    
    @Override
    public <T> void setProperty(Object propName, T val)
    {
        if(propName == MerlinData.VISIBILITY)
        {
            setVisible((Boolean)val);
        }
        
        else if(propName == NAME)
        {
            d_name = (String)val;
            changedEvt(propName);
        }
        
        else if(propName == PROFILE)
        {
            setProfile((OccProfile)val);
        }
        
        else if(propName == BEHAVIOR)
        {
            setBehavior((Behavior)val);
        }
        
        //set a profile property...
        else if(propName instanceof IPropertySet.Prop)
        {
            setProfileProp((IPropertySet.Prop)propName, val);
        }
        
        //set whether or not a property is local...
        else if(propName instanceof OccProfile.IsLocalProp)
        {
            // The value must be a Boolean. A null value fails when it is unboxed.
            final OccProfile.IsLocalProp isLocalProp = (OccProfile.IsLocalProp)propName;
            final Boolean isLocal = (Boolean)val;
            
            //from parent
            if(!isLocal)
            {
                // Dropping the local entry makes the value fall back to the profile parent.
                removeProfileProp(isLocalProp.prop);
            }
            
            //forced to be local so copy the current value...
            else
            {
                // Copies the current effective value in as a local entry. For distributed
                // properties this stores this agent's sampled value, as a constant distribution
                // through setProfileProp.
                setProfileProp(isLocalProp.prop, getProfileProp(isLocalProp.prop));
            }
        }
        
        else if(propName == OccProfile.PROP_PROF_PARENT)
        {
            setProfileParent((OccProfile)val);
        }
        
        else
        {
            // Unknown keys are ignored unless assertions are on.
            assert false : "Unsupported Operation: " + "<EgressAgent>.setProperty("
                    + propName + ")";
        }
    }
    
    public Object getProfileProp(IPropertySet.Prop prop)
    {
        if(prop == OccProfile.PROP_SPACING)
        {
            // Keeps the spacing type from the profile, but replaces its curve with a constant
            // holding this agent's sampled spacing value.
            OccProfile.Spacing typeOnly =
                    getProfile().getProperty(OccProfile.PROP_SPACING);
            UnitDouble value = getProfile().getSpacingVal(new Random(), getProfileSeed());
            return new OccProfile.Spacing(typeOnly.type, new ConstantCurve(value));
        }
        
        else if(prop instanceof OccProfile.Prop && ((OccProfile.Prop)prop).isDistributed())
        {
            return calcDistributedProfileVal((OccProfile.Prop)prop, new Random());
        }
        
        else
        {
            return getProfile().getProperty(prop);
        }
    }
    
    /**
     * Evaluates a distributed profile property using this agent's profile seed.
     */
    public <T> T calcDistributedProfileVal(OccProfile.Prop<? extends IDistributedVal<T>> prop,
            Random rand)
    {
        // Precondition: prop must be distributed. This is only checked when assertions are
        // enabled.
        assert prop.isDistributed();
        
        return getProfile().getDistVal(prop, rand, getProfileSeed());
    }
    
    /**
     * Evaluates a distributed value using this agent's profile seed.
     */
    public <T> T calcDistributedVal(IDistributedVal<T> distVal, long seed, Random rand)
    {
        return getProfile().getDistVal(distVal, seed, rand, getProfileSeed());
    }
    
    public void setProfileProp(IPropertySet.Prop prop, Object val)
    {
        // Distributed properties receive the plain value, which is wrapped as a constant
        // distribution. All others are stored directly.
        if(prop instanceof OccProfile.Prop && ((OccProfile.Prop)prop).isDistributed())
        {
            setDistributedProfileProp((OccProfile.Prop)prop, val);
        }
        
        else
        {
            setConstantProfileProp(prop, val);
        }
    }
    
    private <T> void setConstantProfileProp(IPropertySet.Prop<T> prop, T val)
    {
        // Pausing updates merges the property change and the resulting events into one batch.
        pauseUpdates();
        
        getProfile().setProperty(prop, val);
        propChanged(prop);
        
        resumeUpdates();
    }
    
    /**
     * Stores the value as a constant distribution for the property.
     */
    public <T> void setDistributedProfileProp(
            OccProfile.Prop<? extends IDistributedVal<T>> prop, T val)
    {
        // Precondition: prop must be distributed. This is only checked when assertions are
        // enabled.
        assert prop.isDistributed();
        
        setConstantProfileProp((IPropertySet.Prop) prop, prop.newDistConstant(val));
    }
    
    public void removeProfileProp(IPropertySet.Prop prop)
    {
        pauseUpdates();
        
        // Removing the local entry lets the parent's value apply. propChanged then refreshes
        // whatever depends on it.
        getProfile().remove(prop);
        propChanged(prop);
        
        resumeUpdates();
    }
    
    protected void propChanged(IPropertySet.Prop prop)
    {
        // Geometric properties can change placement, so topology is marked dirty. A diameter
        // change also alters overlaps. A profile event is always raised.
        if(prop instanceof OccProfile.Prop && ((OccProfile.Prop)prop).geometric)
        {
            markTopoDirty();
        }
        
        if(prop == OccProfile.PROP_DIAMETER)
        {
            markOverlapDirty();
        }
        
        changedEvt(PROFILE);
    }
    
    public void updateProps()
    {
        // Refreshes everything that depends on sampled values: topology, overlaps and profile
        // listeners.
        markTopoDirty();
        markOverlapDirty();
        changedEvt(PROFILE);
    }
    
    /** Rethrows any throwable unchanged, without wrapping it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // Because generics are erased, the cast is unchecked and the original throwable propagates
        // without being wrapped. The RuntimeException return type lets callers write throw
        // sneakyThrow(e).
        throw (T)thrown;
    }
    
    /**
     * Helper class for graphical display of this object...
     */
    protected static class AgentGeom implements IGeom, IManipulatable
    {
        /**
         * Immutable snapshot: transform and LocHandle.modify return new instances instead of
         * changing this one.
         */
        private final OccLocation location;
        private final double radius;
        private final Predicate<IEgressOccupiable> roomFilter;
        
        public AgentGeom(OccLocation location, double radius,
                Predicate<IEgressOccupiable> roomFilter)
        {
            this.location = location;
            this.radius = radius;
            this.roomFilter = roomFilter;
        }
        
        @Override
        public IGeom optimize(IPointOptimizer optimizer)
        {
            return this;
        }
        
        @Override
        public AABox getBoundingBox(AABox box)
        {
            final Point3d P = location.point;
            
            // The box is a cube of side 2·radius around the point. For example, point (1,2,0) with
            // radius 0.25 gives (0.75,1.75,-0.25) to (1.25,2.25,0.25).
            final Point3d min = new Point3d(P.x - radius, P.y - radius, P.z - radius);
            final Point3d max = new Point3d(P.x + radius, P.y + radius, P.z + radius);
            
            box.add(new AABox(min, max));
            
            return box;
        }
        
        @Override
        public void pickPoints(IIsectCollector collector, IIsectFilter filter, Object path,
                Point3d pos, Point3d dir, Vector3d up, ITest<AABox> cancel)
        {
        }
        
        @Override
        public boolean intersectsBox(Object path, IIsectFilter filter, ConvexHull hull)
        {
            // No primitives are exposed, so box picking, find and getAll all report nothing.
            return false;
        }
        
        public IDOF getDOF()
        {
            return IDOF.FREE;
        }
        
        @Override
        public IGeom transform(TransformInfo transform)
        {
            // An identity transform skips the location search and returns the same instance.
            if(transform.isIdentity())
            {
                return this;
            }
            
            final Point3d pt = Util3D.xform(transform.getMatrix(), location.point);
            
            // Snaps the transformed point through the application's current data, using a diameter
            // of twice the radius. This is the same search that updateTopo performs.
            final OccLocation newLoc =
                    MerlinApp.getApp()
                            .getData()
                            .findValidOccLocation(
                                    pt,
                                    new UnitDouble(radius * 2d,
                                            Geometry.LENGTH_UNIT),
                                    true, true, true, roomFilter);
            return new AgentGeom(newLoc, radius, roomFilter);
        }
        
        public Collection<IGeom> explode(Collection<IGeom> ex)
        {
            return ex;
        }
        
        @Override
        public void find(ITest<AABox> query, IResult<? super IPrimitive> result)
        {
            return;
        }
        
        @Override
        public int getNumPrims(int maxPrims)
        {
            return 0;
        }
        
        public boolean canExplode()
        {
            return false;
        }
        
        public boolean isAxisAlignedBlock(TransformInfo current)
        {
            return false;
        }
        
        public boolean isShell()
        {
            return false;
        }
        
        @Override
        public void getAll(IResult<? super IPrimitive> result)
        {
        }
        
        public Collection<? extends IHandle> generateManipHandles()
        {
            // Exposes a single handle that moves the agent's location.
            return Collections.singleton(new LocHandle(this));
        }
        
        protected static class LocHandle implements IHandle
        {
            private AgentGeom d_geom;
            
            public LocHandle(AgentGeom geom)
            {
                d_geom = geom;
            }
            
            @Override
            public boolean equals(Object obj)
            {
                // Every LocHandle is equal to every other, whatever geometry it wraps.
                return obj == this || obj instanceof LocHandle;
            }
            
            public Pair<SnapMode, IIsectFilter> getPickFilter()
            {
                // Picking is limited to faces of occupiable objects that allow occupants, so a
                // drag can only snap onto valid floor.
                final DefaultFilter filter =
                        new DefaultFilter(IEgressOccupiable.class, GeomType.FACE)
                        {
                            @Override
                            public boolean acceptPickObject(Object val)
                            {
                                return super.acceptPickObject(val)
                                        && ((IEgressOccupiable)val).getOccupantsAllowed();
                            }
                        };
                
                return new Pair<SnapMode, IIsectFilter>(SnapMode.FILTERED_TWO_PASS, filter);
            }
            
            @Override
            public IGeomNode getGeom()
            {
                // The handle is drawn as a point at the location held when the handle was created
                // or last modified.
                return GeomNodeUtil.newNode(new Point(d_geom.location.point));
            }
            
            public ISnapConstraint getConstraint(Point3d startPt)
            {
                return null;
            }
            
            public void begin(Point3d startPt, ISnapConstraint constraint)
            {
            }
            
            @Override
            public AgentGeom modify(Point3d currentPos) throws Exception
            {
                // Each drag step re-snaps the cursor position with the same diameter and room
                // filter as the agent.
                final OccLocation loc = MerlinApp.getApp().getData().findValidOccLocation(
                        currentPos, new UnitDouble(d_geom.radius * 2d, Geometry.LENGTH_UNIT),
                        true, true, true, d_geom.roomFilter);
                
                //NOTE: Room will be null if on the edge / outside of world or in an invalid location
                if(loc.room == null || loc.overlapsWalls || loc.failsFilter)
                {
                    // An invalid spot throws, which tells the manipulation framework to revert
                    // this step. d_geom keeps the last valid geometry.
                    throw new Exception(); //revert the edit
                }
                
                // Stores the accepted geometry so that end returns the last valid position.
                d_geom = new AgentGeom(loc, d_geom.radius, d_geom.roomFilter);
                return d_geom;
            }
            
            @Override
            public AgentGeom end()
            {
                // Returns the geometry from the last successful modify, or the starting geometry
                // if none succeeded.
                return d_geom;
            }
            
        }
    }
}
