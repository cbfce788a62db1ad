// Stand-in for the Querz NBT library (not served by any reachable registry): only the members
// that QuerzNBTImpl calls. Binary NBT and SNBT are handed on to adventure-nbt in net.querz.nbt.io.
package net.querz.nbt.io;

import net.querz.nbt.tag.Tag;

/**
 * The root tag of a binary NBT file; the root's name is read and dropped.
 */
public class NamedTag
{
    private final Tag<?> tag;

    /**
     * Unlike Querz's NamedTag, no root name is kept.
     */
    public NamedTag(Tag<?> tag)
    {
        this.tag = tag;
    }

    public Tag<?> getTag()
    {
        return tag;
    }
}
