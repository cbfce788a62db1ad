/*
 * Holds the 16×16×16 blocks of one chunk section and fills them lazily. The first getBlock,
 * setBlock or hasBlock runs the loader given to setLoader once, and later calls use the array
 * directly. Empty slots read as air through getBlock but count as absent in hasBlock.
 */
package net.melsanex.levelio.data;

import java.util.function.Consumer;

import net.melsanex.levelio.lib.BlockPos;

public class Section
{
    private final int y;
    private final Chunk chunk;
    private Block[] blocks = new Block[4096];
    private boolean loaded = false;
    private Consumer<Section> loader;

    public Section(int y, Chunk chunk)
    {
        this.y = y;
        this.chunk = chunk;
    }

    public int getY()
    {
        return y;
    }

    public Chunk getChunk()
    {
        return chunk;
    }

    public void setLoader(Consumer<Section> loader)
    {
        this.loader = loader;
    }

    private boolean loadSection()
    {
        if (loader != null) {
            loader.accept(this);
            // The loader is cleared only after accept returns, so a loader that calls getBlock,
            // setBlock or hasBlock re-enters itself. set is the call that fills the array without
            // loading.
            loader = null;
            loaded = true;
            return true;
        }
        return false;
    }

    public Block getBlock(int sectionX, int sectionY, int sectionZ)
    {
        // With no loader and nothing loaded yet, this returns null rather than air.
        if (!loaded && !loadSection()) {
            return null;
        }

        // Each coordinate must be in 0..15; e.g. x 3, y 2, z 1 gives 2<<8 | 1<<4 | 3 = 531.
        int index = sectionY << 8 | sectionZ << 4 | sectionX;
        Block block = blocks[index];

        return block == null ? Block.newAirBlock() : block;
    }

    public Block getBlock(BlockPos pos)
    {
        // & 15 keeps the low four bits, so world coordinate -1 maps to 15 and 17 maps to 1.
        return getBlock(pos.x & 15, pos.y & 15, pos.z & 15);
    }

    public boolean setBlock(int sectionX, int sectionY, int sectionZ, Block block)
    {
        if (!loaded) {
            loadSection();
        }
        int index = sectionY << 8 | sectionZ << 4 | sectionX;

        blocks[index] = block;
        return true;
    }

    public void set(int index, Block block)
    {
        blocks[index] = block;
    }

    public boolean hasBlock(BlockPos pos)
    {
        return hasBlock(pos.x & 15, pos.y & 15, pos.z & 15);
    }

    public boolean hasBlock(int sectionX, int sectionY, int sectionZ)
    {
        if (!loaded) {
            loadSection();
        }
        int index = sectionY << 8 | sectionZ << 4 | sectionX;
        return blocks[index] != null;
    }
}
