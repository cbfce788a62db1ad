package net.melsanex.levelio.lib;

/**
 * A chunk position, or a region position when it comes from a region file name.
 */
public class ChunkPos
{
    public final int x;
    public final int z;

    public ChunkPos(int x, int z)
    {
        this.x = x;
        this.z = z;
    }

    public ChunkPos toRegionPos()
    {
        // Each region holds 32 chunks a side, floored: chunk -1 is in region -1, and chunk 32 is
        // in region 1.
        return new ChunkPos(x >> 5, z >> 5);
    }

    /**
     * The chunk's slot in its region's header tables, x + z*32 within the region.
     */
    public int getRegionChunkIndex()
    {
        // The mask keeps negative chunks in 0..31. Chunk (-1,-1) gives 31 + 31*32 = 1023, the last
        // slot.
        return (x & 31) + (z & 31) * 32;
    }

    /**
     * Reads the two numbers of "r.<x>.<z>.mca" or "c.<x>.<z>.mcc".
     */
    public static ChunkPos fromMCAorMCC(String fileName)
    {
        // "r.-1.-1.mca" splits to [r, -1, -1, mca]; a name with fewer than three parts throws.
        String[] parts = fileName.split("\\.");
        return new ChunkPos(Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
    }

    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof ChunkPos))
            return false;
        ChunkPos other = (ChunkPos) o;
        return x == other.x && z == other.z;
    }

    @Override
    public int hashCode()
    {
        return x * 31 + z;
    }

    @Override
    public String toString()
    {
        return "ChunkPos{" + x + ", " + z + '}';
    }
}
