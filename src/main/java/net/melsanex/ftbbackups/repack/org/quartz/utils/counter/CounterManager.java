package net.melsanex.ftbbackups.repack.org.quartz.utils.counter;

import org.quartz.utils.counter.CounterConfig;

/**
 * Some components within Quartz need to share the same counter for tracking certain
 * stats, this manager can be used for that purposes.
 */
public interface CounterManager {

    /**
     * Counters made here are meant to be shared between components that track the same stats.
     */
    Counter createCounter(CounterConfig config);

    void shutdown(boolean waitForJobsToComplete);
    
    void shutdownCounter(Counter counter);
}
