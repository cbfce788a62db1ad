// Stand-in for the Querz NBT library (not served by any reachable registry): only the members
// that QuerzNBTImpl calls. Binary NBT and SNBT are handed on to adventure-nbt in net.querz.nbt.io.
package net.querz.nbt.io;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads one named tag of uncompressed binary NBT: its type id, its name, then its payload.
 */
public class NBTInputStream extends DataInputStream
{
    public NBTInputStream(InputStream in)
    {
        super(in);
    }

    public NamedTag readTag(int maxDepth) throws IOException
    {
        int id = readByte();
        if (id < 1 || id >= NBTUtil.TYPES.length) {
            throw new IOException("Unknown root tag type " + id);
        }
        // The root name is read and dropped, unlike Querz, which keeps it.
        readUTF();
        return new NamedTag(NBTUtil.fromAdventure(NBTUtil.TYPES[id].read(this), maxDepth));
    }
}
