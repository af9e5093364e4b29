/*
 * Single-method callback that receives an Exception.
 */
package juno.concurrent;

public interface OnError
{
	public void onError(Exception error);
}
