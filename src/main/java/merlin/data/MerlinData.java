package merlin.data;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.function.Predicate;

import javax.swing.SwingUtilities;
import javax.vecmath.Point3d;

import merlin.Intl;
import merlin.data.egress.FloorComposite;
import merlin.data.egress.agents.EgressAgent;
import merlin.data.egress.agents.OccLocation;
import merlin.data.egress.agents.OccProfile;
import merlin.data.egress.geom.IEgressConnector;
import merlin.data.egress.geom.IEgressOccupiable;
import merlin.data.egress.scripting.Behavior;
import merlin.data.material.MaterialDB;
import merlin.events.NonModifyingEvent;
import merlin.geom.AgentOverlapDetector;
import merlin.geom.Geometry;
import merlin.geom.GeomLocation;

import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.Events;

/**
 * The model: the roots of the model tree, the simulation parameters and the name generators
 * (all saved), and the lock, events, selection and search structures (rebuilt when read).
 */
public class MerlinData implements Serializable
{
	static final long serialVersionUID = 1L;

	/** Property / event keys. */
	public static final Object VISIBILITY = "MerlinData.VISIBILITY";
	public static final Object TOPOLOGY = "MerlinData.TOPOLOGY";
	public static final Object CONNECTION = "MerlinData.CONNECTION";
	public static final Object PROPERTIES = "MerlinData.PROPERTIES";
	public static final Object MODIFIED_CHANGED = new NonModifyingEvent("MerlinData.MODIFIED_CHANGED");
	public static final Object MODEL_SAVED = new NonModifyingEvent("MerlinData.MODEL_SAVED");
	public static final Object SELECTION = new NonModifyingEvent("MerlinData.SELECTION");

	public FloorComposite floors = new FloorComposite(Intl.intl("Floors"));
	public Composite<ICompElement> elevators = new Composite<>(Intl.intl("Elevators"));
	public Composite<ICompElement> agents = new Composite<>(Intl.intl("Occupants"));
	public Composite<OccProfile> profiles = new Composite<>(Intl.intl("Profiles"));
	public Composite<Behavior> behaviors = new Composite<>(Intl.intl("Behaviors"));
	public Composite<JsonObj> json = new Composite<>(Intl.intl("JSON"));
	public Composite<MeasurementRegionObj> regions = new Composite<>(Intl.intl("Measurement Regions"));
	public Composite<ICompElement> sceneGeom = new Composite<>(Intl.intl("Imported Geometry"));
	public MaterialDB materials = new MaterialDB(Intl.intl("Materials"));
	public Composite<ICompElement> cameras = new Composite<>(Intl.intl("Views"));

	public SimParams simParams = new SimParams();

	public INameGenerator roomNameGen;
	public INameGenerator doorNameGen;
	public INameGenerator densityNameGen;
	public INameGenerator profNameGen;
	public INameGenerator jsonNameGen;

	/** The file the model was read from / saved to, or null. */
	public String filename;
	/** Changed since read / saved. */
	public boolean modified;

	public transient Hierarchy hierarchy;
	public transient Selection selection;
	public transient GeomLocation geomLocation;
	public transient AgentOverlapDetector agentOverlapDetector;

	private transient ReentrantReadWriteLock d_lock;
	private transient Events d_events;

	/** An empty model (its one floor); New.newModel gives it the rest of a new model's start. */
	public MerlinData()
	{
		resetNameGens();
		init();
	}

	/** The parts not saved; the saved objects join this model. */
	private void init()
	{
		d_lock = new ReentrantReadWriteLock();
		d_events = new Events();
		hierarchy = new Hierarchy(this);
		selection = new Selection(this);
		geomLocation = new GeomLocation(this);
		agentOverlapDetector = new AgentOverlapDetector(this);
		for(Composite<?> root : getRoots())
			root.addToDomain(this, null);
	}

	/** Generators that start again at 00. */
	public void resetNameGens()
	{
		roomNameGen = new NameGen(this, "Room");
		doorNameGen = new NameGen(this, "Door");
		densityNameGen = new NameGen(this, "Region");
		profNameGen = new NameGen(this, "Profile");
		jsonNameGen = new NameGen(this, "JSON");
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		in.defaultReadObject();
		init();
	}

	/** The roots of the model tree. */
	public List<Composite<?>> getRoots()
	{
		return Arrays.asList(floors, elevators, agents, profiles, behaviors, json, regions, sceneGeom,
				materials, cameras);
	}

	///////////////////////// Locking ////////////////////////

	public void beginRead()
	{
		d_lock.readLock().lock();
	}

	public void endRead()
	{
		d_lock.readLock().unlock();
	}

	public void beginWrite()
	{
		d_lock.writeLock().lock();
	}

	public void endWrite()
	{
		d_lock.writeLock().unlock();
	}

	///////////////////////// Events ////////////////////////

	public Events getEvents()
	{
		return d_events;
	}

	/** Holds back the events' observers until the matching resumeUpdates. */
	public void pauseUpdates()
	{
		d_events.pause();
	}

	public void resumeUpdates()
	{
		d_events.resume();
	}

	public void added(Object obj)
	{
		d_events.added(obj);
		setModified();
	}

	public void removed(Object obj)
	{
		selection.remove(obj);
		d_events.removed(obj);
		setModified();
	}

	public void changed(Object src, Object what)
	{
		d_events.changed(src, what);
		if(!NonModifyingEvent.getAll().contains(what))
			setModified();
	}

	private void setModified()
	{
		if(!modified)
		{
			modified = true;
			d_events.changed(this, MODIFIED_CHANGED);
		}
	}

	///////////////////////// UI ////////////////////////

	/** Runs call on the event thread (waiting for it) and returns its result. */
	public <T> T ui(Callable<T> call)
	{
		final FutureTask<T> task = new FutureTask<>(call);
		if(SwingUtilities.isEventDispatchThread())
			task.run();
		else
			SwingUtilities.invokeLater(task);
		try
		{
			return task.get();
		}
		catch(ExecutionException e)
		{
			throw e.getCause() instanceof RuntimeException ? (RuntimeException)e.getCause() : new RuntimeException(e.getCause());
		}
		catch(InterruptedException e)
		{
			throw new RuntimeException(e);
		}
	}

	public void ui(Runnable run)
	{
		ui(Executors.callable(run));
	}

	///////////////////////// Queries ////////////////////////

	/** The doors that lead out of the model (joined to one room only). */
	public List<IEgressConnector> getAllExits()
	{
		final List<IEgressConnector> exits = new ArrayList<>();
		for(IEgressConnector door : floors.getDeepMembers(IEgressConnector.class))
			if(door.getConnectedComps()[1] == null)
				exits.add(door);
		return exits;
	}

	/** The model's file name with the extension replaced (".geom"), or "untitled" + ext. */
	public String getNewFilename(String ext)
	{
		if(filename == null)
			return Intl.intl("untitled") + ext;
		final int dot = filename.lastIndexOf('.');
		final int sep = Math.max(filename.lastIndexOf('/'), filename.lastIndexOf('\\'));
		return (dot > sep ? filename.substring(0, dot) : filename) + ext;
	}

	/**
	 * Where an occupant of the given width standing at pt would be: the room holding it (null if
	 * none, or if it fails roomFilter when mustPassFilter), whether it overlaps the walls and which
	 * occupants (other than ignore) it overlaps.
	 */
	public OccLocation findValidOccLocation(Point3d pt, UnitDouble width, boolean findRoom,
			boolean checkWalls, boolean checkAgents, Predicate<IEgressOccupiable> roomFilter,
			EgressAgent... ignore)
	{
		final double radius = width.getValue(Geometry.LENGTH_UNIT) * 0.5;
		IEgressOccupiable room = null;
		if(findRoom)
			for(IEgressOccupiable r : floors.getDeepMembers(IEgressOccupiable.class))
				if(r.getOccupantsAllowed() && r.isWalkable(pt))
				{
					room = r;
					break;
				}
		final boolean failsFilter = room != null && !roomFilter.test(room);
		final boolean overlapsWalls = checkWalls && room != null && room.getWallDistance(pt) < radius;
		final Collection<EgressAgent> overlapping = checkAgents
				? agentOverlapDetector.detectOverlap(pt, radius, ignore) : new ArrayList<>();
		return new OccLocation(room, overlapping, overlapsWalls, failsFilter, pt);
	}

	///////////////////////// Name generators ////////////////////////

	/** Names prefix + two digits, skipping the names in use anywhere in the model. */
	private static class NameGen implements INameGenerator, Serializable
	{
		static final long serialVersionUID = 1L;

		private final MerlinData d_md;
		private final String d_prefix;
		private int d_next;

		NameGen(MerlinData md, String prefix)
		{
			d_md = md;
			d_prefix = prefix;
		}

		@Override
		public String getCurrentName()
		{
			final List<String> used = new ArrayList<>();
			for(Composite<?> root : d_md.getRoots())
				for(INamed n : root.getDeepMembers(INamed.class))
					used.add(n.getName());
			while(used.contains(name(d_next)))
				d_next++;
			return name(d_next);
		}

		private String name(int i)
		{
			return String.format("%s%02d", Intl.intl(d_prefix), i);
		}

		@Override
		public void nextName()
		{
			d_next++;
		}
	}
}
