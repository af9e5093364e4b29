/*
 * Holds an event name and its value; EventManager.send builds one and hands the same instance to
 * every listener.
 */
package juno.concurrent;

public class Message<T>
{
	private final String event;
	private final T value;

	public Message(final String event, final T value)
	{
		this.event = event;
		this.value = value;
	}

	public String getEvent()
	{
		return event;
	}

	public T getValue()
	{
		return value;
	}
}
