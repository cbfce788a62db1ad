// Stand-in for the Querz NBT library (not served by any reachable registry): only the members
// that QuerzNBTImpl calls. Binary NBT and SNBT are handed on to adventure-nbt in net.querz.nbt.io.
package net.querz.nbt.io;

import java.io.IOException;

import net.kyori.adventure.nbt.TagStringIO;
import net.querz.nbt.tag.Tag;

public class SNBTUtil
{
    /**
     * Parses a compound written as SNBT, e.g. {Name:"minecraft:stone"}.
     */
    public static Tag<?> fromSNBT(String snbt, boolean lenient) throws IOException
    {
        // Lenient is ignored and only a compound parses, unlike Querz.
        return NBTUtil.fromAdventure(TagStringIO.get().asCompound(snbt), 512);
    }
}
