/*
 * Queues permission-cache rebuild jobs on one shared static executor and lets callers wait for it
 * or shut it down. A group rebuild or a full rebuild submits an outer job. That job lists the
 * affected containers, hands one ACLRebuildCacheThread per container to a private pool, and blocks
 * until the pool drains or an hour passes. reBuildCache without a pool puts the container job
 * straight onto the shared executor instead. shutdownJobs must come last, since the shared
 * executor accepts no work after it.
 */
package com.draradex.noms.acls;

import com.draradex.core.helpers.TextHelper;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import models.acl.ACLContainer;
import models.acl.UserGroup;

import play.Logger;

public class ACLRebuildCacheExecutor {

    private static final Logger.ALogger logger = play.Logger.of(ACLRebuildCacheExecutor.class);

    
    /**
     * The queue is unbounded, so the pool never grows past its core size of one. Shared jobs
     * therefore run one at a time in submission order, and the maximum of 1000 is never reached.
     */
    private final static ThreadPoolExecutor rebuildCacheExecutor =
            new ThreadPoolExecutor(1, 1000, 0L, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<>());

    /**
     * The Thread argument serves only as a Runnable: a pool worker calls its run(), and the Thread
     * itself is never started. The two queue-size logs bracket the submission so the queue growth
     * can be seen.
     */
    private static void executeInExecutorQueue(Thread thread) {
        int activejobs = rebuildCacheExecutor.getActiveCount();
        long totalInQueue = rebuildCacheExecutor.getQueue().size();
        logger.info("rebuildCacheForGroup - Adding to Background (Total Running: {}/{}) ...", activejobs, totalInQueue);

        /**
         * Start ACL Rebuild 
         */
        rebuildCacheExecutor.execute(thread);

        totalInQueue = rebuildCacheExecutor.getQueue().size();
        logger.info("rebuildCacheForGroup - Finished Adding to (Total: {}).", totalInQueue);
    }
    
    /**
     * Polls up to 100 times, sleeping 50 ms before each check and 800 ms after a busy one. It
     * gives up after about 85 seconds and signals nothing when it does. Only running jobs are
     * counted, not queued ones.
     */
    public static void waitForActiveFinish() {
        final long startTime = TextHelper.startTime(); 
        logger.info("Waiting for cache rebuild to finish ...");
        try {
            int retry = 100;
            while(retry-- > 0){
                Thread.sleep(50);
                int activejobs = activeJobsCount();
                if (activejobs == 0) {
                    logger.info("Cache rebuild wait finished, time took: {}", TextHelper.endTime(startTime));
                    return;
                }
                Thread.sleep(800);
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller can still see it.
            Thread.currentThread().interrupt();
            logger.warn("Cache rebuild wait interrupted, time took: {}", TextHelper.endTime(startTime));
        }
    }
    
    public static int activeJobsCount() {
        return rebuildCacheExecutor.getActiveCount();
    }

    /**
     * Rebuild for specif Group and on all containers
     * @param userGroup
     */
    public static void rebuildCacheForGroup(UserGroup userGroup) {
        // The outer job only lists containers and waits. Each container is rebuilt on a fresh
        // cached pool, which starts a new thread whenever none is idle, so all containers of the
        // group can rebuild in parallel.
        executeInExecutorQueue(new Thread(() -> {
            try {
                final long startTime = TextHelper.startTime();
                boolean finished = false;
                logger.info("Rebuilding cache for group {}...", userGroup);
                List<ACLContainer> containers = ACLContainer.getContainersWithGroup(userGroup);
                if (!containers.isEmpty()) {
                    logger.info("- Rebuilding total containers {}:", containers.size());
                    final ExecutorService es = Executors.newCachedThreadPool();

                    int i = 0;
                    for (final ACLContainer container : containers) {
                        i++;
                        reBuildCache(i, containers.size(), container, userGroup, es);
                    }

                    es.shutdown();
                    // finished stays false when the list is empty or when the hour passes with
                    // tasks still running; it is only logged.
                    finished = es.awaitTermination(1, TimeUnit.HOURS);
                } else {
                    logger.warn("No containers have this group: {}", userGroup);
                }
                logger.info("Rebuilding cache for group {} Total Containers {}, finished ({}). (Took: {})"
                        , userGroup
                        , containers.size()
                        , finished
                        , TextHelper.endTime(startTime));

            } catch (InterruptedException ex) {
                logger.error("Failed while waiting for rebuildCacheForGroup", ex);
                Thread.currentThread().interrupt();
            }
        }));
    }

    /**
     * Rebuild All ACL Perm Cache for all Containers, no Group
     */
    public static void rebuildAllCached() {
        executeInExecutorQueue(new Thread(() -> {
            final long startTime = TextHelper.startTime();
            logger.info("Rebuilding All perm caches for all containers...");
            List<ACLContainer> aclContainers = ACLContainer.getAll();
            // The unbounded queue keeps this pool at one thread per available processor. For
            // example, 8 processors and 200 containers give 8 rebuilds at a time with 192 waiting.
            final ExecutorService es = new ThreadPoolExecutor(Runtime.getRuntime().availableProcessors(), 10000, 0L, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue());

            int i = 0;
            for (final ACLContainer container : aclContainers) {
                i++;
                // A null group passes no group limit to each container task.
                reBuildCache(i, aclContainers.size(), container, null, es);
            }

            es.shutdown();
            try {
                es.awaitTermination(1, TimeUnit.HOURS);
            } catch (InterruptedException ex) {
                logger.error("Failed while waiting for rebuildallcached", ex);
                Thread.currentThread().interrupt();
                // Returning here skips the summary log, so an interrupted run writes no finished
                // line.
                return;
            }

            logger.info("Finished rebuilding, Total containers {}. (Took: {}).", 
                    aclContainers.size(),
                    TextHelper.endTime(startTime));
        }));

    }

    /**
     * Rebuild all cache for specific group on all Containers
     *
     * @param groupName
     **/
    public static void rebuildCacheForGroupByName(String groupName) {
        // When findByName returns null, nothing is queued or logged.
        UserGroup group = UserGroup.findByName(groupName);
        if (group != null) {
            rebuildCacheForGroup(group);
        }
    }

    public static void reBuildCache(int index, int total, ACLContainer container, UserGroup withGroup, ExecutorService es) {
        ACLRebuildCacheThread rebuildCacheThread = new ACLRebuildCacheThread(index, total, container, withGroup);
        // With a pool, the container job runs beside its siblings. With null, it joins the shared
        // queue behind any job already there.
        if (es != null) {
            /**
             * Executed inside the given es
             */
            es.execute(rebuildCacheThread);
        } else {
            /**
             * Executed in the shared rebuild queue
             */
            executeInExecutorQueue(rebuildCacheThread);
        }
    }


    /**
     * Shutting down the ES
     */
    public static void shutdownJobs() {
        logger.info("Shutting down ... ");
        try {
            // Stops new submissions, which are then rejected, and waits up to 15 minutes for
            // queued and running jobs. On interrupt, queued jobs are dropped and running ones are
            // interrupted.
            rebuildCacheExecutor.shutdown();
            rebuildCacheExecutor.awaitTermination(15, TimeUnit.MINUTES);
            logger.info("Finished Shutting down. ");
        } catch (InterruptedException ex) {
            rebuildCacheExecutor.shutdownNow();
            logger.warn("Interrupted while shutting down, pending jobs dropped.", ex);
            Thread.currentThread().interrupt();
        }
    }


}
