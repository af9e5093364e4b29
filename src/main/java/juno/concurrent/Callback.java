/*
 * A two-method listener: one method receives a result and the other receives a failure.
 */
package juno.concurrent;

public interface Callback<T>
{
	public void onResponse(T result) throws Exception;

	public void onFailure(Exception e);
}
