/*
 * The latest FutureTask, from execute or await, is kept in a volatile field that cancel,
 * isCancelled, isDone and isAlive read; before any run all of them return false. Subclasses supply
 * call and may override the no-op onResponse and onFailure, which the no-argument execute uses as
 * its callback.
 */
package juno.concurrent;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import javax.swing.SwingUtilities;

/**
 * Background task: execute() runs it on a pool thread and delivers the result
 * on the Swing thread; await() runs it on the calling thread.
 */
public abstract class AbstractAsync<T> implements Async<T>, Callable<T>, Callback<T>
{
	/**
	 * Unbounded pool of daemon threads, so pending tasks do not keep the JVM from exiting.
	 */
	static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
		final Thread t = new Thread(r, "juno-async");
		t.setDaemon(true);
		return t;
	});

	private volatile FutureTask<T> future;

	@Override
	public abstract T call() throws Exception;

	@Override
	public void onResponse(final T result) throws Exception
	{
	}

	@Override
	public void onFailure(final Exception e)
	{
	}

	public void execute()
	{
		execute(this);
	}

	@Override
	public void execute(final OnResponse<T> onResponse, final OnError onError)
	{
		execute(new Callback<T>()
		{
			@Override
			public void onResponse(final T result) throws Exception
			{
				if (onResponse != null)
					onResponse.onResponse(result);
			}

			@Override
			public void onFailure(final Exception e)
			{
				if (onError != null)
					onError.onError(e);
			}
		});
	}

	@Override
	public void execute(final Callback<T> callback)
	{
		final FutureTask<T> task = new FutureTask<T>(this)
		{
			@Override
			protected void done()
			{
				// done runs once the task finishes or is cancelled, and delivery moves to the
				// Swing event thread.
				SwingUtilities.invokeLater(() -> deliver(this, callback));
			}
		};
		future = task;
		EXECUTOR.execute(task);
	}

	static <T> void deliver(final FutureTask<T> task, final Callback<T> callback)
	{
		final T result;
		try {
			// Does not block, because done has already been reached.
			result = task.get();
		} catch (final CancellationException e) {
			callback.onFailure(e);
			return;
		} catch (final ExecutionException e) {
			callback.onFailure(unwrap(e));
			return;
		} catch (final InterruptedException e) {
			callback.onFailure(e);
			return;
		}
		try {
			callback.onResponse(result);
		} catch (final Exception e) {
			// An exception thrown by onResponse goes to onFailure of the same callback.
			callback.onFailure(e);
		}
	}

	static Exception unwrap(final ExecutionException e)
	{
		final Throwable cause = e.getCause();
		// A cause that is an Error is wrapped, so callers always receive an Exception.
		return cause instanceof Exception ? (Exception) cause : new Exception(cause);
	}

	@Override
	public T await() throws Exception
	{
		// Runs synchronously on the calling thread, and no callback is invoked.
		final FutureTask<T> task = new FutureTask<T>(this);
		future = task;
		task.run();
		try {
			return task.get();
		} catch (final ExecutionException e) {
			throw unwrap(e);
		}
	}

	@Override
	public boolean cancel(final boolean mayInterruptIfRunning)
	{
		final FutureTask<T> task = future;
		// Returns false before any execute or await.
		return task != null && task.cancel(mayInterruptIfRunning);
	}

	@Override
	public boolean isCancelled()
	{
		final FutureTask<T> task = future;
		return task != null && task.isCancelled();
	}

	@Override
	public boolean isDone()
	{
		final FutureTask<T> task = future;
		return task != null && task.isDone();
	}

	@Override
	public boolean isAlive()
	{
		final FutureTask<T> task = future;
		return task != null && !task.isDone();
	}
}
