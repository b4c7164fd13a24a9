/*
 * Runs periodic tasks on a shared pool of two threads, returning a ScheduledTask handle for each,
 * and stops them on shutdown. After shutdown, scheduling calls return null instead of throwing.
 */
package com.albetor.sdk.schedule;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 定时任务调度器
 */
public final class TaskScheduler {

    private ScheduledThreadPoolExecutor executor = null;

    public TaskScheduler() {
        super();
        executor = new ScheduledThreadPoolExecutor(2);
        // With both policies false, delayed tasks not yet run and periodic tasks are dropped at
        // shutdown rather than run.
        executor.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
        executor.setContinueExistingPeriodicTasksAfterShutdownPolicy(false);
    }

    private ScheduledTask scheduleRepeating(Runnable task, int periodMs) {
        if (task == null) {
            throw new IllegalArgumentException("task can not be null");
        }
        ScheduledFuture<?> scheduledFuture = null;
        if (!executor.isShutdown()) {
            // The task starts immediately with no initial delay; periodMs must be positive or
            // scheduleAtFixedRate throws.
            scheduledFuture = executor.scheduleAtFixedRate(
                    task, 0, periodMs, TimeUnit.MILLISECONDS);
        }
        return scheduledFuture == null ? null
                : new ScheduledTask(scheduledFuture, task);
    }

    public final ScheduledTask schedule(PeriodicTask task) {
        if (task == null) {
            throw new IllegalArgumentException("task can not be null");
        }
        ScheduledFuture<?> scheduledFuture = null;
        if (!executor.isShutdown()) {
            // Delay and interval are both read as milliseconds. If one run throws, later runs of
            // that task are suppressed.
            scheduledFuture = executor.scheduleAtFixedRate(task, task.getInitialDelay(),
                    task.getInterval(), TimeUnit.MILLISECONDS);
        }
        return scheduledFuture == null ? null : new ScheduledTask(
                scheduledFuture, task);
    }

    public final void shutdown() {
        if (!executor.isShutdown()) {
            executor.shutdown();
        }
    }
}
