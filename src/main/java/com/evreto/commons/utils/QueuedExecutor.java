package com.evreto.commons.utils;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;

import org.apache.log4j.Logger;

/**
 * Runs queued tasks one at a time on a single dispatcher thread
 */
public class QueuedExecutor implements Executor {
	private BlockingQueue<Runnable> tasks;
	private Thread dispatcherThread;
	private static Logger log = Logger.getLogger(QueuedExecutor.class);

	/**
	 * Creates queued executor helper class with tasks queue size
	 * 
	 * @param size of the queue
	 */
	public QueuedExecutor(int size) {
		// The fair queue makes blocked takers and putters proceed in arrival order.
		this.tasks = new ArrayBlockingQueue<Runnable>(size, true);
	}

	/**
	 * Runs executor
	 */
	public void start() {
		// Any tasks queued before start are discarded.
		this.tasks.clear();
		this.dispatcherThread = new Thread(new Dispatcher());
		this.dispatcherThread.setName("QueuedExecutor");
		this.dispatcherThread.start();
	}

	/**
	 * Stops executor
	 */
	public void stop() {
		if (this.dispatcherThread != null) {
			// The thread stops at the next take. A task that is running finishes unless it reacts
			// to the interrupt.
			this.dispatcherThread.interrupt();
		}
		this.tasks.clear();
	}

	@Override
	public synchronized void execute(Runnable r) {
		try {
			// offer never blocks. When the queue is full the task is dropped and only logged, not
			// thrown.
			if (!this.tasks.offer(r)) {
				log.error("task queue is full, new task is rejected");
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}

	class Dispatcher implements Runnable {
		@Override
		public void run() {
			while (true) {
				try {
					Runnable task = tasks.take();
					// The MDC is reset before each task so diagnostic context does not leak from
					// one task to the next.
					Utils.resetMDC();
					task.run();
				} catch (InterruptedException e) {
					break;					
				} catch (Throwable t) {
					// A failing task is logged and the loop keeps running, so one bad task does
					// not stop the dispatcher.
					log.error(t.getMessage(), t);
				}
			}
		}
	}
}
