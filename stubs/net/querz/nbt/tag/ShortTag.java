// Stand-in for the Querz NBT library (not served by any reachable registry): only the members
// that QuerzNBTImpl calls. Binary NBT and SNBT are handed on to adventure-nbt in net.querz.nbt.io.
package net.querz.nbt.tag;

public class ShortTag extends Tag<Short>
{
    public ShortTag(short value)
    {
        super(2, value);
    }

    public short asShort()
    {
        return getValue();
    }
}
