// Stand-in for the Querz NBT library (not served by any reachable registry): only the members
// that QuerzNBTImpl calls. Binary NBT and SNBT are handed on to adventure-nbt in net.querz.nbt.io.
package net.querz.nbt.tag;

public class LongArrayTag extends Tag<long[]>
{
    public LongArrayTag(long[] value)
    {
        super(12, value);
    }
}
