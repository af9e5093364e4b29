/*
 * Keeps named registries of listeners keyed by event name. get(key) returns one shared
 * EventManager per key, on() appends a listener to that event's list, and send() posts one Swing
 * event-queue task per listener, all carrying the same Message. The concurrent maps and
 * copy-on-write lists let listeners register and messages be sent from different threads.
 */
package juno.concurrent;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.swing.SwingUtilities;

/**
 * Events registered by name; messages reach the listeners on the Swing thread.
 */
public final class EventManager
{
	private static final Map<String, EventManager> INSTANCES = new ConcurrentHashMap<String, EventManager>();

	private final Map<String, List<OnMessage<?>>> listeners = new ConcurrentHashMap<String, List<OnMessage<?>>>();

	private EventManager()
	{
		super();
	}

	public static EventManager get(final String key)
	{
		return INSTANCES.computeIfAbsent(key, k -> new EventManager());
	}

	public <T> void on(final String event, final OnMessage<T> listener)
	{
		listeners.computeIfAbsent(event, k -> new CopyOnWriteArrayList<OnMessage<?>>()).add(listener);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void send(final String event, final Object value)
	{
		final List<OnMessage<?>> list = listeners.get(event);
		// An event with no registered listeners is dropped without any error.
		if (list == null)
			return;
		final Message message = new Message(event, value);
		for (final OnMessage listener : list)
			SwingUtilities.invokeLater(() -> listener.onMessage(message));
	}
}
