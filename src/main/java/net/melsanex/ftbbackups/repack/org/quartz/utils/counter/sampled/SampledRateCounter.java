package net.melsanex.ftbbackups.repack.org.quartz.utils.counter.sampled;

/**
 * A counter that also tracks two pieces of data a numerator and a denominator, it is primarily
 * useful for computing and tracking various rates.
 */
public interface SampledRateCounter extends SampledCounter {
    
    /**
     * The two-argument forms update the numerator and the denominator together.
     */
    void increment(long numeratorValue, long denominatorValue);
    
    void decrement(long numeratorValue, long denominatorValue);

    void setValue(long numeratorValue, long denominatorValue);
    
    void setNumeratorValue(long newValue);

    void setDenominatorValue(long newValue);
}
