/*
 * Shared single instance whose newAsync wraps a Callable in an AsyncCallable; building that
 * wrapper does not run the task.
 */
package juno.concurrent;

import java.util.concurrent.Callable;

public final class Dispatcher
{
	private static final Dispatcher INSTANCE = new Dispatcher();

	private Dispatcher()
	{
		super();
	}

	public static Dispatcher getInstance()
	{
		return INSTANCE;
	}

	public <T> Async<T> newAsync(final Callable<T> task)
	{
		return new AsyncCallable<T>(task);
	}
}
