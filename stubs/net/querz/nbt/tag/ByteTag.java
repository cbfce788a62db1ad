// Stand-in for the Querz NBT library (not served by any reachable registry): only the members
// that QuerzNBTImpl calls. Binary NBT and SNBT are handed on to adventure-nbt in net.querz.nbt.io.
package net.querz.nbt.tag;

public class ByteTag extends Tag<Byte>
{
    public ByteTag(byte value)
    {
        super(1, value);
    }
}
