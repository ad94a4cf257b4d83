/*
 * Checks that QueuedExecutor runs tasks one at a time, in order, on a thread named QueuedExecutor.
 * It keeps going after a task throws. It drops tasks given before start or while its queue is
 * full.
 */
package com.evreto.commons.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

public class QueuedExecutorTest {

	/**
	 * With 1 here, one waiting task already fills the queue, which the second test relies on.
	 */
	private final QueuedExecutor executor = new QueuedExecutor(1);
	private final List<String> ran = new CopyOnWriteArrayList<>();

	@After
	public void stop() {
		executor.stop();
	}

	@Test
	public void runsTasksInOrderOnItsOwnThreadPastAFailingOne() throws InterruptedException {
		QueuedExecutor roomy = new QueuedExecutor(10);
		roomy.start();
		try {
			roomy.execute(record("a"));
			// The exception does not stop the worker, so b and c still run.
			roomy.execute(() -> { throw new IllegalStateException("bad task"); });
			roomy.execute(record("b"));
			awaitRun(roomy, "c");

			assertEquals(Arrays.asList("a@QueuedExecutor", "b@QueuedExecutor", "c@QueuedExecutor"), ran);
		} finally {
			roomy.stop();
		}
	}

	@Test
	public void dropsTasksWhenTheQueueIsFullAndThoseQueuedBeforeStart() throws InterruptedException {
		// Given before start, this task is dropped and never recorded.
		executor.execute(record("early"));
		executor.start();
		CountDownLatch started = new CountDownLatch(1);
		CountDownLatch release = new CountDownLatch(1);
		executor.execute(() -> {
			started.countDown();
			awaitQuietly(release);
		});
		assertTrue(started.await(5, TimeUnit.SECONDS));

		executor.execute(record("queued"));
		// The blocking task holds the thread and "queued" fills the single slot, so this one is
		// dropped.
		executor.execute(record("dropped"));
		release.countDown();
		awaitRun(executor, "last");

		assertEquals(Arrays.asList("queued@QueuedExecutor", "last@QueuedExecutor"), ran);
	}

	private Runnable record(String name) {
		// The thread name is appended so the assertions can prove the executor's own thread ran
		// the task.
		return () -> ran.add(name + "@" + Thread.currentThread().getName());
	}

	/** Queues a task that records the name and waits until it has run. */
	private void awaitRun(QueuedExecutor executor, String name) throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		// Resubmits every 100 ms for up to 5 seconds, because a submission can be dropped while
		// the queue is full.
		for (long end = System.currentTimeMillis() + 5000; done.getCount() > 0 && System.currentTimeMillis() < end;) {
			executor.execute(() -> {
				// Only the first copy to run records the name; later copies just count down an
				// already open latch.
				if (done.getCount() > 0) {
					record(name).run();
				}
				done.countDown();
			});
			done.await(100, TimeUnit.MILLISECONDS);
		}
		// Fails the test if no copy ran within the 5 seconds.
		assertTrue(done.await(0, TimeUnit.SECONDS));
	}

	private static void awaitQuietly(CountDownLatch latch) {
		try {
			latch.await(5, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			// Restores the interrupt flag that catching the exception cleared.
			Thread.currentThread().interrupt();
		}
	}
}
