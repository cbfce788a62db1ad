/*
 * A mutable block position with value equality, so positions built separately from the same
 * coordinates find the same hash entry; mutating one while it is a map key makes it unfindable.
 */
package net.melsanex.levelio.lib;

import net.melsanex.levelio.lib.nbt.ICompoundTag;

/**
 * A mutable block position; it keys Chunk.tileData, so equal coordinates give equal positions.
 */
public class BlockPos
{
    public int x;
    public int y;
    public int z;

    public BlockPos(int x, int y, int z)
    {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public BlockPos copy()
    {
        return new BlockPos(x, y, z);
    }

    public ChunkPos toChunkPos()
    {
        // The arithmetic shift rounds toward negative infinity, so x = -1 lands in chunk -1, not
        // chunk 0.
        return new ChunkPos(x >> 4, z >> 4);
    }

    public static BlockPos fromTileTag(ICompoundTag tag)
    {
        return new BlockPos(tag.getInt("x"), tag.getInt("y"), tag.getInt("z"));
    }

    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof BlockPos))
            return false;
        BlockPos other = (BlockPos) o;
        return x == other.x && y == other.y && z == other.z;
    }

    @Override
    public int hashCode()
    {
        return (x * 31 + y) * 31 + z;
    }

    @Override
    public String toString()
    {
        return "BlockPos{" + x + ", " + y + ", " + z + '}';
    }
}
