/*
 * Pairs a scheduled Runnable with the ScheduledFuture that controls it, so callers can get the
 * task back or stop it.
 */
package com.albetor.sdk.schedule;

import java.util.concurrent.ScheduledFuture;

/**
 * 封装一个已调度的任务
 */
public final class ScheduledTask {

    private final Runnable task;

    private final ScheduledFuture<?> future;

    /**
     * 构造函数
     */
    public ScheduledTask(ScheduledFuture<?> future, Runnable task) {
        this.future = future;
        this.task = task;
    }

    /**
     * 任务是否被取消
     */
    private boolean isCancelled() {
        return future.isCancelled();
    }

    /**
     * 任务是否正常执行完毕
     */
    private boolean isDone() {
        return future.isDone();
    }

    /**
     * 获取任务
     */
    public final Runnable getTask() {
        return task;
    }

    /**
     * 取消任务
     */
    public final boolean cancel() {
        // Passing true lets a running execution be interrupted. The call returns false if the task
        // already completed or was cancelled, and a cancelled periodic task doesn't run again.
        return future.cancel(true);
    }
}
