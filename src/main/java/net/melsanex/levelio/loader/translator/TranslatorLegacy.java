/*
 * Reads chunks in the pre-palette layout, where each section stores raw block ids and metadata as
 * byte arrays under a Level compound. Tile entities and entities are gathered the same way as in
 * the Level-based palette layout. Each section's decoder rebuilds 4096 blocks from an id byte,
 * optional extension nibbles and a metadata nibble.
 */
package net.melsanex.levelio.loader.translator;

import java.io.IOException;

import net.melsanex.levelio.data.Block;
import net.melsanex.levelio.data.Chunk;
import net.melsanex.levelio.data.Entity;
import net.melsanex.levelio.data.Section;
import net.melsanex.levelio.lib.BlockPos;
import net.melsanex.levelio.lib.nbt.ICompoundTag;
import net.melsanex.levelio.lib.nbt.IListTag;

public class TranslatorLegacy extends ChunkTranslator
{
    public static final ChunkTranslator INSTANCE = new TranslatorLegacy();

    @Override public void readChunkData(Chunk chunk) throws IOException
    {
        ICompoundTag tag = chunk.getChunkTag();

        tag = tag.getCompound("Level");

        // Inhabited time is optional here, and when it is absent the chunk keeps whatever value it
        // already had.
        if (tag.contains("InhabitedTime"))
        {
            chunk.inhabitedTime = tag.getLong("InhabitedTime");
        }
        IListTag sections = tag.getList("Sections", 10);
        
        for (int i = 0; i < sections.size(); i++)
        {
            ICompoundTag sectionTag = sections.getCompound(i);
            int sectionY = sectionTag.getByte("Y");

            Section section = new Section(sectionY, chunk);
            section.setLoader(e -> this.populateSection(e, sectionTag));

            chunk.addSection(section);
        }

        IListTag tiles = tag.contains("TileEntities", 9) ? tag.getList("TileEntities", 10) : null;
        if (tiles != null)
        {
            for (int i = 0; i < tiles.size(); i++)
            {
                ICompoundTag tileTag = tiles.getCompound(i);
                chunk.tileData.put(BlockPos.fromTileTag(tileTag), tileTag);
            }
        }

        IListTag entities = tag.contains("Entities", 9) ? tag.getList("Entities", 10) : null;
        if (entities != null)
        {
            for (int i = 0; i < entities.size(); i++)
            {
                ICompoundTag entityTag = entities.getCompound(i);
                chunk.entities.add(new Entity(entityTag));
            }
        }
    }

    private void populateSection(Section section, ICompoundTag sectionTag)
    {
        byte[] blocks = sectionTag.getByteArray("Blocks");
        byte[] data = sectionTag.getByteArray("Data");

        byte[] extendedIds = sectionTag.contains("Add") ? sectionTag.getByteArray("Add") : null;
        byte[] extendedIds2 = sectionTag.contains("Add2") ? sectionTag.getByteArray("Add2") : null;

        for (int index = 0; index < 4096; index++)
        {
            int x = (index & 0xF);
            int y = ((index >> 8) & 0xF);
            // Index order is y, then z, then x: index 291 (0x123) gives y 1, z 2 and x 3.
            int z = ((index >> 4) & 0xF);

            int idExtension = extendedIds == null ? 0 : getNibble(extendedIds, x, y, z);
            int idExtension2 = extendedIds2 == null ? 0 : getNibble(extendedIds2, x, y, z);
            // The low byte is masked so that a stored -16 reads as 240. The Add nibble fills bits
            // 8 to 11 and the Add2 nibble fills bits 16 to 19.
            int blockId = (idExtension2 << 16) | (idExtension << 8) | (blocks[index] & 0xFF);

            int meta = getNibble(data, x, y, z);
            section.set(index, new Block(blockId, meta));
        }
    }

    /**
     * Nibble arrays hold two positions per byte, with even indices in the low four bits and odd
     * indices in the high four, so index 5 reads the high half of byte 2.
     */
    public int getNibble(byte[] data, int x, int y, int z)
    {
        int index = y << 8 | z << 4 | x;
        int i = index >> 1;
        return (index & 1) == 0 ? data[i] & 0xF : (data[i] >> 4) & 0xF;
    }

    @Override public void writeChunkData(Chunk chunk) throws IOException
    {

    }
}
