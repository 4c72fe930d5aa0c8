/*
 * Maps each model object to the EntryPoint that reports its problems: one for the model itself,
 * one for occupants, one for connectors, and a default that reports none. The model's entry point
 * gathers the problems of every object in the model by asking each object's own entry point, so
 * the tree can show problems per object and for the whole model.
 */
package merlin;

import java.util.List;

import merlin.data.Composite;
import merlin.data.ICompElement;
import merlin.data.MerlinData;
import merlin.data.egress.SimError;
import merlin.data.egress.agents.EgressAgent;
import merlin.data.egress.geom.IEgressConnector;

/**
 * Gives the EntryPoint for a kind of model object.
 */
public class EntryPointFactory
{
	private static final EntryPoint<Object> DEFAULT = new EntryPoint<>();

	/** The model: the problems of every object in it. */
	private static final EntryPoint<MerlinData> MODEL = new EntryPoint<MerlinData>() {
		@Override
		protected void addErrors(MerlinData md, MerlinData obj, List<SimError> errors)
		{
			// Uses getDeepMembers of each root, so nested members are included, and each member's
			// problems arrive already sorted by its own getErrors.
			for (Composite<?> root : md.getRoots())
				for (ICompElement m : root.getDeepMembers())
					errors.addAll(get(m).tvEntryPoint.getErrors(md, m));
		}
	};

	private static final EntryPoint<EgressAgent> AGENT = new EntryPoint<EgressAgent>() {
		@Override
		protected void addErrors(MerlinData md, EgressAgent agent, List<SimError> errors)
		{
			if (agent.getRoom() == null)
				errors.add(new SimError(SimError.Level.CRITICAL,
					String.format(Intl.intl("Occupant \"%s\" is outside every room."), agent.getName()),
					Intl.intl("Move the occupant into a room."), agent));
		}
	};

	private static final EntryPoint<IEgressConnector> DOOR = new EntryPoint<IEgressConnector>() {
		@Override
		protected void addErrors(MerlinData md, IEgressConnector door, List<SimError> errors)
		{
			if (door.getConnectedComps()[0] == null)
				errors.add(new SimError(SimError.Level.MODERATE,
					String.format(Intl.intl("Door \"%s\" does not join any room."), door.getName()),
					Intl.intl("Place the door on the edge of a room."), door));
		}
	};

	/**
	 * Checked in this order, so a class that is both an EgressAgent and an IEgressConnector gets
	 * AGENT.
	 */
	public static EntryPoint<?> get(Class<?> cls)
	{
		if (MerlinData.class.isAssignableFrom(cls))
			return MODEL;
		if (EgressAgent.class.isAssignableFrom(cls))
			return AGENT;
		if (IEgressConnector.class.isAssignableFrom(cls))
			return DOOR;
		return DEFAULT;
	}

	public static EntryPoint<?> get(Object obj)
	{
		return get(obj.getClass());
	}
}
