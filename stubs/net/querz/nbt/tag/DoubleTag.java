// Stand-in for the Querz NBT library (not served by any reachable registry): only the members
// that QuerzNBTImpl calls. Binary NBT and SNBT are handed on to adventure-nbt in net.querz.nbt.io.
package net.querz.nbt.tag;

public class DoubleTag extends Tag<Double>
{
    public DoubleTag(double value)
    {
        super(6, value);
    }

    public double asDouble()
    {
        return getValue();
    }
}
