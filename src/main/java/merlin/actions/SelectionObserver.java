package merlin.actions;

import java.util.IdentityHashMap;
import java.util.Map;

import merlin.MerlinApp;
import merlin.data.MerlinData;

import thunderheadeng.util.Events;
import thunderheadeng.util.IEventObserver;

/**
 * Tells observers when the selection of the application's model changes, or objects of their class are
 * added, removed or changed (what they do with the selection may depend on them). MerlinApp attaches it to
 * each model it shows; a new model tells every observer.
 */
public class SelectionObserver implements IEventObserver
{
	private static final SelectionObserver s_instance = new SelectionObserver();
	private static final Map<IEventObserver, Class<?>> s_observers = new IdentityHashMap<>();

	public static void add(IEventObserver observer, Class<?> cls)
	{
		s_observers.put(observer, cls);
	}

	/** Follows md (the model the application now shows). */
	public static void attach(MerlinData md)
	{
		md.getEvents().addObserver(s_instance);
		for (IEventObserver o : s_observers.keySet())
			o.update(null);
	}

	@Override
	public void update(Events events)
	{
		MerlinData md = MerlinApp.getApp().getData();
		boolean selectionChanged = events.getChanged().containsKey(md.selection);
		for (Map.Entry<IEventObserver, Class<?>> e : s_observers.entrySet())
			if (selectionChanged || concerns(events, e.getValue()))
				e.getKey().update(events);
	}

	private static boolean concerns(Events events, Class<?> cls)
	{
		return events.getAdded().stream().anyMatch(cls::isInstance) || events.getRemoved().stream().anyMatch(cls::isInstance)
			|| events.getChanged().keySet().stream().anyMatch(cls::isInstance);
	}
}
