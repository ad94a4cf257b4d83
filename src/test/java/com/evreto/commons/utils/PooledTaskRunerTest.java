/*
 * Checks that PooledTaskRuner runs tasks in parallel and waits for running tasks on terminate,
 * then refuses new ones. It also checks that work is rejected once the bounded pool and queue are
 * full.
 */
package com.evreto.commons.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;

public class PooledTaskRunerTest {

	@Test
	public void runsTasksSideBySideAndWaitsForThemOnTerminate() throws Exception {
		PooledTaskRuner runner = new PooledTaskRuner("test", 2, 5, 1);
		// Each task waits for the other here, so both pass only when they run at once; run one
		// after the other, the barrier would time out.
		CyclicBarrier both = new CyclicBarrier(2);
		AtomicBoolean finished = new AtomicBoolean();

		// A null task is accepted without an exception.
		runner.execute(null);
		Future<String> first = runner.submit(() -> {
			both.await(5, TimeUnit.SECONDS);
			return "first";
		});
		runner.execute(() -> {
			try {
				both.await(5, TimeUnit.SECONDS);
				Thread.sleep(200);
				finished.set(true);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});

		assertEquals("first", first.get(5, TimeUnit.SECONDS));
		// terminate waits out the 200 ms sleep, so finished is already true.
		runner.terminate();
		assertTrue(finished.get());
		try {
			runner.execute(() -> { });
			fail("runs after terminate");
		} catch (RejectedExecutionException expected) {
		}
	}

	@Test
	public void rejectsTasksBeyondTheBoundedPoolAndQueue() throws Exception {
		// As the assertions show, this runner holds one running task and one queued task, and
		// rejects a third.
		PooledTaskRuner runner = new PooledTaskRuner("bounded", 1, 1, 1, 1);
		CountDownLatch release = new CountDownLatch(1);
		try {
			runner.execute(() -> {
				try {
					release.await(5, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			});
			Future<Integer> queued = runner.submit(() -> 42);
			assertEquals(1, runner.getNofQueuedTasks());
			try {
				runner.execute(() -> { });
				fail("a third task fits");
			} catch (RejectedExecutionException expected) {
			}
			release.countDown();
			assertEquals(Integer.valueOf(42), queued.get(5, TimeUnit.SECONDS));
		} finally {
			// Releasing again here keeps a failed assertion from leaving the worker blocked while
			// terminate waits for it.
			release.countDown();
			runner.terminate();
		}
	}
}
