/*
 * Runs sync jobs on a thread pool and tracks each Runnable from submission until it finishes, so
 * executeWithCheck can refuse a job that is still queued or running. A separate set of schema ids
 * backs cancellation: cancelSync marks an id, isCancelling reports it and removeCancelling clears
 * it.
 */
package com.draradex.noms.app.dbcon.sync;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;

public class ThreadSyncPool extends ThreadPoolExecutor {

    private static final Logger log = org.slf4j.LoggerFactory.getLogger(ThreadSyncPool.class);

    /**
     * Membership uses the Runnable's equals, so two equal job objects count as the same job.
     */
    private final Set<Runnable> executions = Collections.synchronizedSet(new HashSet<>());
    private final Set<Integer> cancelling = Collections.synchronizedSet(new HashSet<>());

    public ThreadSyncPool(LinkedBlockingQueue<Runnable> q) {
        // Keeps two core threads; threads above that end after one idle minute.
        super(2, 5, 1, TimeUnit.MINUTES, q);
    }

    public synchronized boolean isRunning(Runnable command) {
        return executions.contains(command);
    }

    public synchronized void executeWithCheck(Runnable command) throws JobRunningException {

        if (isRunning(command)) {
            throw new JobRunningException("Previous execution still running");
        }

        // The check and the submit run under one lock, so two concurrent calls cannot both pass.
        execute(command);

    }

    @Override
    public synchronized void execute(@NotNull Runnable command) {
        // Because afterExecute takes the same lock, a job that finishes at once is removed only
        // after it has been added here; if the pool rejects the job, it is never added.
        super.execute(command);
        executions.add(command);
        log.debug("Adding job to execution {}", command);
    }

    @Override
    protected synchronized void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);
        // Runs whether the job ended normally or threw, so a failed job can be submitted again.
        executions.remove(r);
        log.debug("Removing job from execution {}", r);
    }

    public synchronized boolean isCancelling(Integer schemaId) {
        return cancelling.contains(schemaId);
    }

    public synchronized void cancelSync(Integer schemaId) {
        cancelling.add(schemaId);
    }

    public synchronized void removeCancelling(Integer schemaId) {
        cancelling.remove(schemaId);
    }

}
