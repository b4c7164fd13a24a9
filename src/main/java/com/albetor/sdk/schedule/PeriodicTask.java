/*
 * Base for work that TaskScheduler runs on a fixed delay and interval. Subclasses supply the work
 * and both timings; run only calls reportBatch.
 */
package com.albetor.sdk.schedule;

/**
 * 由TaskScheduler按固定间隔执行的任务
 */
public abstract class PeriodicTask implements Runnable {

    @Override
    public final void run() {
        reportBatch();
    }

    /**
     * 每次执行的工作
     */
    protected abstract void reportBatch();

    /**
     * 首次执行前的延迟(ms)
     */
    protected abstract long getInitialDelay();

    /**
     * 执行间隔(ms)
     */
    protected abstract long getInterval();
}
