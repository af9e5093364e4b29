/*
 * Listener that EventManager invokes on the Swing thread with a Message.
 */
package juno.concurrent;

public interface OnMessage<T>
{
	public void onMessage(Message<T> evt);
}
