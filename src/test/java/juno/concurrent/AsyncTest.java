/*
 * Tests the asynchronous helpers in several steps. AsyncCallable delivers a result or an error to
 * its callbacks on the Swing event thread, and an exception thrown inside the result callback is
 * routed to the error callback. await returns the value or rethrows the task's own exception.
 * Cancelling a running task reports a CancellationException and ends the task. EventManager
 * delivers one event to every listener registered under its name. CompletableFutures and latches
 * carry the outcomes back to the test thread, each wait bounded at 5 seconds.
 */
package juno.concurrent;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;

class AsyncTest
{
	@Test
	void resultAndErrorReachTheCallbacksOnTheEventThread() throws Exception
	{
		CompletableFuture<Object> ok = new CompletableFuture<>();
		// The future receives the result only when the callback runs on the event dispatch thread;
		// otherwise it gets null and the assertion for 42 fails.
		new AsyncCallable<>(() -> 42).execute(r -> ok.complete(SwingUtilities.isEventDispatchThread() ? r : null), ok::completeExceptionally);
		assertEquals(42, ok.get(5, TimeUnit.SECONDS));

		CompletableFuture<Exception> failed = new CompletableFuture<>();
		// The success callback completes the future with null, so reaching it by mistake fails
		// with a NullPointerException on getMessage.
		new AsyncCallable<Object>(() -> { throw new IOException("boom"); }).execute(r -> failed.complete(null), failed::complete);
		assertEquals("boom", failed.get(5, TimeUnit.SECONDS).getMessage());

		// an exception thrown by onResponse goes to onError
		CompletableFuture<Exception> thrown = new CompletableFuture<>();
		new AsyncCallable<>(() -> 1).execute(r -> { throw new IllegalStateException("in callback"); }, thrown::complete);
		assertEquals("in callback", thrown.get(5, TimeUnit.SECONDS).getMessage());
	}

	@Test
	void awaitRethrowsTheTasksOwnExceptionAndCancelReportsAnError() throws Exception
	{
		assertEquals("x", new AsyncCallable<>(() -> "x").await());
		assertThrows(IOException.class, () -> new AsyncCallable<Object>(() -> { throw new IOException("net"); }).await());

		// The latch makes sure the task has actually started before isAlive is checked and the
		// task is cancelled.
		CountDownLatch started = new CountDownLatch(1);
		CompletableFuture<Exception> failed = new CompletableFuture<>();
		// A 10-second sleep keeps the task running well past the 5-second waits, so only the
		// cancellation can make the error callback fire in time.
		Async<Object> task = new AsyncCallable<>(() -> { started.countDown(); Thread.sleep(10_000); return null; });
		task.execute(r -> failed.complete(null), failed::complete);
		started.await(5, TimeUnit.SECONDS);
		assertTrue(task.isAlive());
		task.cancel(true);
		assertTrue(failed.get(5, TimeUnit.SECONDS) instanceof CancellationException);
		assertFalse(task.isAlive());
	}

	@Test
	void eventsReachEveryListenerOfTheirName() throws Exception
	{
		// The count of 2 needs both listeners to fire, and the first one counts down only if the
		// event carries the value "hi".
		CountDownLatch both = new CountDownLatch(2);
		EventManager.get("test").<String>on("hello", evt -> { if ("hi".equals(evt.getValue())) both.countDown(); });
		EventManager.get("test").<String>on("hello", evt -> both.countDown());
		EventManager.get("test").send("hello", "hi");
		assertTrue(both.await(5, TimeUnit.SECONDS));
	}
}
