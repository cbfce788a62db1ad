/*
 * Reads chunks in the newer layout, where sections, block entities and inhabited time sit at the
 * top level of the chunk tag. Entities come from a separate entity tag. Each section is registered
 * with a deferred decoder that reads its block_states compound and unpacks the data array with the
 * whole-entry-per-long scheme. The decoder then builds a Block for each position from the palette.
 */
package net.melsanex.levelio.loader.translator;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.melsanex.levelio.data.Block;
import net.melsanex.levelio.data.Chunk;
import net.melsanex.levelio.data.Entity;
import net.melsanex.levelio.data.Section;
import net.melsanex.levelio.lib.BlockPos;
import net.melsanex.levelio.lib.nbt.ICompoundTag;
import net.melsanex.levelio.lib.nbt.IListTag;

public class Translator118Plus extends ChunkTranslator
{
    public static final ChunkTranslator INSTANCE = new Translator118Plus();

    @Override public void readChunkData(Chunk chunk) throws IOException
    {
        ICompoundTag tag = chunk.getChunkTag();

        chunk.inhabitedTime = tag.getLong("InhabitedTime");
        // Key names here differ in case and wording from the Level-based layout, such as sections
        // and block_entities.
        IListTag sections = tag.getList("sections", 10);

        for (int i = 0; i < sections.size(); i++)
        {
            ICompoundTag sectionTag = sections.getCompound(i);
            int sectionY = sectionTag.getByte("Y");

            Section section = new Section(sectionY, chunk);
            // The lambda captures this section's tag so the section can decode its blocks later
            // through its loader.
            section.setLoader(e -> this.populateSection(e, sectionTag));

            chunk.addSection(section);
        }

        IListTag tiles = tag.contains("block_entities", 9) ? tag.getList("block_entities", 10) : null;
        if (tiles != null)
        {
            for (int i = 0; i < tiles.size(); i++)
            {
                ICompoundTag tileTag = tiles.getCompound(i);
                chunk.tileData.put(BlockPos.fromTileTag(tileTag), tileTag);
            }
        }

        // Entities are read from the chunk's entity tag rather than the chunk tag, so an entity
        // tag lacking an Entities list gives the chunk no entities.
        ICompoundTag eTag = chunk.getEntityTag();

        IListTag entities = eTag.contains("Entities", 9) ? eTag.getList("Entities", 10) : null;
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
        ICompoundTag statesTag = sectionTag.getCompound("block_states");
        // Sections without a palette are skipped. A section of one state has no data, which
        // decodes to palette entry 0 everywhere.
        if (!statesTag.contains("palette")) return;
        long[] blockStates = statesTag.getLongArray("data");
        IListTag palette = statesTag.getList("palette", 10);

        // Palette position i maps to its compound, so each decoded index resolves with one lookup.
        Map<Integer, ICompoundTag> stateMap = new HashMap<>();
        for (int i = 0; i < palette.size(); i++)
        {
            stateMap.put(i, palette.getCompound(i));
        }

        // Width follows palette size: a 3-entry palette needs 2 bits, which is raised to the
        // minimum of 4, giving 16 entries per long.
        int[] blocksParsed = PaletteDecoders.decode116(blockStates, palette.size());

        for (int index = 0; index < 4096; index++)
        {
            int paletteIndex = blocksParsed[index];
            // An index past the palette end is logged and skipped, and the chunk is looked up only
            // on this path, for the message.
            if (paletteIndex >= palette.size())
            {
                Chunk chunk = section.getChunk();
                LOGGER.warn("Block in chunk {} int world {} was not in block palette! This may indicate chunk corruption.", chunk.pos, chunk.region.levelInfo.dimFolder.getFileName());
                continue;
            }
            ICompoundTag data = stateMap.get(paletteIndex);
            section.set(index, new Block(data));
        }
    }

    @Override public void writeChunkData(Chunk chunk) throws IOException
    {

    }
}
