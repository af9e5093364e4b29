/*
 * Adapts a plain Callable to the AbstractAsync type, so that each call() runs the wrapped task and
 * returns its result.
 */
package juno.concurrent;

import java.util.concurrent.Callable;

public class AsyncCallable<T> extends AbstractAsync<T>
{
	private final Callable<T> task;

	public AsyncCallable(final Callable<T> task)
	{
		this.task = task;
	}

	@Override
	public T call() throws Exception
	{
		return task.call();
	}
}
