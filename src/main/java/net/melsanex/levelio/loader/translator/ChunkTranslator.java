/*
 * Defines the contract for turning a chunk's tag data into its sections, tile data and entities,
 * with one subclass per storage layout. Each subclass exposes a shared INSTANCE and logs through
 * the one logger declared here.
 */
package net.melsanex.levelio.loader.translator;

import java.io.IOException;

import net.melsanex.levelio.data.Chunk;
import net.melsanex.levelio.lib.nbt.ICompoundTag;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ChunkTranslator
{
    protected static final Logger LOGGER = LoggerFactory.getLogger(ChunkTranslator.class);

    /**
     * Implementations fill the given chunk's fields in place rather than returning a result.
     */
    public abstract void readChunkData(Chunk chunk) throws IOException;
    public abstract void writeChunkData(Chunk chunk) throws IOException;

    @Deprecated
    public static class BlockData {
        public final String name;
        public final ICompoundTag data;

        public BlockData(String name, ICompoundTag data) {
            this.name = name;
            this.data = data;
        }

        @Override
        public String toString() {
            return "BlockData{" +
                    "name='" + name + '\'' +
                    ", data=" + data +
                    '}';
        }
    }
}
