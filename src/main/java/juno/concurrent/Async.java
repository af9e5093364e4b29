package juno.concurrent;

/**
 * The Interface Async.
 *
 * @param <T> the generic type
 */
public interface Async<T>
{

	/**
	 * Execute.
	 *
	 * @param callback the callback
	 */
	public void execute(final Callback<T> callback);

	/**
	 * Execute an asynchronous task.
	 *
	 * @param onResponse the on response
	 * @param onError the on error
	 */
	public void execute(OnResponse<T> onResponse, final OnError onError);

	/**
	 * Block the current thread waiting for the response.
	 *
	 * @return the result of the task.
	 * @throws Exception the exception
	 */
	public T await() throws Exception;

	/**
	 * Cancel the task.
	 *
	 * @param mayInterruptIfRunning the may interrupt if running
	 * @return true, if successful
	 */
	public boolean cancel(boolean mayInterruptIfRunning);

	/**
	 * Check if the operation was cancelled.
	 *
	 * @return true, if cancelled
	 */
	public boolean isCancelled();

	/**
	 * Check if the operation has completed.
	 *
	 * @return true, if is done
	 */
	public boolean isDone();

	/**
	 * Checks if the operation is still alive, this method is true while the task is scheduled, running or cancelling,
	 * false when the operation has completed, crashed or has been cancelled
	 *
	 * @return true, if is alive
	 */
	boolean isAlive();

}
