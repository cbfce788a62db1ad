/*
 * Extends the counter contract with time-stamped samples: the most recent sample, every retained
 * sample, a get-and-reset read and a shutdown call.
 */
package net.melsanex.ftbbackups.repack.org.quartz.utils.counter.sampled;

import net.melsanex.ftbbackups.repack.org.quartz.utils.counter.Counter;

import org.quartz.utils.counter.sampled.TimeStampedCounterValue;

public interface SampledCounter extends Counter {
    
    void shutdown();
    
    TimeStampedCounterValue getMostRecentSample();

    TimeStampedCounterValue[] getAllSampleValues();
    
    long getAndReset();

}
