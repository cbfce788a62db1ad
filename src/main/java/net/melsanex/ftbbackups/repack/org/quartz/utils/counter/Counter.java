/*
 * Declares a long-valued counter contract: single-step and by-amount increments and decrements,
 * reads, plain sets and get-and-set swaps.
 */
package net.melsanex.ftbbackups.repack.org.quartz.utils.counter;

public interface Counter {
    
    long increment();
    
    long decrement();

    long getAndSet(long newValue);
    
    
    long getValue();
    
    long increment(long amount);
    
    long decrement(long amount);

    void setValue(long newValue);    
}
