package com.evreto.commons.utils;

import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * A helper class to run tasks in a thread pool fashion
 */
public class PooledTaskRuner
{
	private Logger log = Logger.getLogger(getClass());
    private String name;
    /**
     * The timeout fields stay 0 for the five-argument constructor, so terminate on such a pool
     * never waits.
     */
    private int nofThreads;
    private int terminateTimeout;
    private int cancelTimeout;

    private ExecutorService executor;

    public PooledTaskRuner(String name, int nofThreads)
    {
        // Timeouts of 0 mean terminate returns right after shutdown, without waiting for running
        // tasks.
        this(name, nofThreads, 0, 0);
    }

    /**
     * Creates an executor with a fixed thread pool
     *
     * @param name string representation for the executor
     * @param nofThreads a number of threads in the pool
     * @param terminateTimeout seconds to wait for termination before forcing it, 0 to not wait
     * @param cancelTimeout seconds to wait after forcing termination
     */
    public PooledTaskRuner(String name, int nofThreads, int terminateTimeout, int cancelTimeout)
    {
        this.name = name;
        this.nofThreads = nofThreads;
        this.terminateTimeout = terminateTimeout;
        this.cancelTimeout = cancelTimeout;
        this.executor = Executors.newFixedThreadPool(this.nofThreads);
        log.info(String.format("started fixed thread pool of %d threads for '%s'", nofThreads, name));
    }

    /**
     * Creates a thread pool with the requested parameters
     *
     * @param name
     *            string representation for the executor
     * @param coreSize
     *            the number of threads to keep in the pool, even if they are idle
     * @param maxSize
     *            the maximum number of threads to allow in the pool
     * @param queueSize
     *            the capacity of the task queue
     * @param idleTimeout
     *            when the number of threads is greater than the core, this is the maximum time that excess idle threads will wait for new tasks before terminating (seconds).
     */
    public PooledTaskRuner(String name, int coreSize, int maxSize, int queueSize, int idleTimeout)
    {
        this.name = name;
        this.executor = new ThreadPoolExecutor(coreSize, maxSize, idleTimeout, TimeUnit.SECONDS,
            new ArrayBlockingQueue<Runnable>(queueSize));
        log.info(String.format("started cached thread pool of %d - %d threads for %s", coreSize, maxSize, name));
    }

    public void terminate()
    {
        executor.shutdown();

        // "terminated" here only means shutdown was requested, and tasks may still be running.
        if (terminateTimeout == 0)
        {
        	log.info(String.format("%s terminated ok", name));
            return;
        }

        try
        {
            if (!executor.awaitTermination(terminateTimeout, TimeUnit.SECONDS))
            {
                List<Runnable> notrun = executor.shutdownNow();
                log.warn(String.format("%s forced to terminate with %d tasks never commenced", name, notrun.size()));
                // Running tasks only stop if they respond to interruption, so the pool can outlive
                // this wait.
                if (!executor.awaitTermination(cancelTimeout, TimeUnit.SECONDS)) {
                	log.warn(String.format("%s waiting timeout for thread pool cancelation", name));
                }
            }
            else {
            	log.info(String.format("%s executor terminated ok", name));
            }
        }
        catch (InterruptedException e)
        {
            executor.shutdownNow();
            // This restores the interrupt flag so the caller can still see that it was
            // interrupted.
            Thread.currentThread().interrupt();
        }
        catch (Throwable e)
        {
            log.error(e.getMessage(), e);
        }
    }

    public void setMaximumPoolSize(int size)
    {
        // This is true for both constructors, since the fixed pool is also a ThreadPoolExecutor.
        if (executor instanceof ThreadPoolExecutor)
        {
            ((ThreadPoolExecutor) executor).setMaximumPoolSize(size);
        }
    }

    public int getNofQueuedTasks()
    {
        if (executor instanceof ThreadPoolExecutor) {
            return ((ThreadPoolExecutor) executor).getQueue().size();
        }
        return 0;
    }

    public int getNofRunningTasks()
    {
        if (executor instanceof ThreadPoolExecutor) {
            return ((ThreadPoolExecutor) executor).getActiveCount();
        }
        return 0;
    }

    public void execute(Runnable task)
    {
        if (task == null || executor == null)
        {
            return;
        }
        // After terminate this throws RejectedExecutionException. Null tasks are ignored silently.
        executor.execute(task);
    }

    public <T> Future<T> submit(Callable<T> task)
    {
        return executor.submit(task);
    }
}
