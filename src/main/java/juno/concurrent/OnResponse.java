/*
 * Single-method callback that receives a result and may throw an Exception.
 */
package juno.concurrent;

public interface OnResponse<T>
{
	public void onResponse(T result) throws Exception;
}
