/*
 * Reads chunks whose data sits under a Level compound. It records inhabited time, registers each
 * section with a deferred decoder, then indexes tile entities by position and collects entities.
 * The section decoder picks one of two long-array packings from the chunk's data version. It then
 * maps each decoded index to a Block built from that palette entry.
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

public class Translator113Plus extends ChunkTranslator
{
    public static final ChunkTranslator INSTANCE = new Translator113Plus();

    @Override public void readChunkData(Chunk chunk) throws IOException
    {
        ICompoundTag tag = chunk.getChunkTag();

        tag = tag.getCompound("Level");
        
        chunk.inhabitedTime = tag.getLong("InhabitedTime");
        IListTag sections = tag.getList("Sections", 10);
        
        for (int i = 0; i < sections.size(); i++)
        {
            ICompoundTag sectionTag = sections.getCompound(i);
            int sectionY = sectionTag.getByte("Y");

            Section section = new Section(sectionY, chunk);
            // Decoding is handed to the section as its loader, and the lambda keeps a reference to
            // this section's own tag so it can decode later.
            section.setLoader(e -> this.populateSection(e, sectionTag));

            chunk.addSection(section);
        }

        // A missing tile or entity list leaves the chunk's collections untouched instead of
        // failing.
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
        // A section lacking either key gets no blocks set at all.
        if (!sectionTag.contains("Palette") || !sectionTag.contains("BlockStates")) return;
        long[] blockStates = sectionTag.getLongArray("BlockStates");
        IListTag palette = sectionTag.getList("Palette", 10);

        // Palette position i maps to its compound, so each decoded index resolves with one lookup.
        Map<Integer, ICompoundTag> stateMap = new HashMap<>();
        for (int i = 0; i < palette.size(); i++)
        {
            stateMap.put(i, palette.getCompound(i));
        }

        Chunk chunk = section.getChunk();

        // Older data versions pack entries across long boundaries, so the width must come from the
        // array length. Newer ones keep whole entries per long and take the width from the palette
        // size.
        int[] blocksParsed = chunk.chunkDataVersion < 2566 ? PaletteDecoders.decode113(blockStates) : PaletteDecoders.decode116(blockStates, palette.size());

        for (int index = 0; index < 4096; index++)
        {
            int paletteIndex = blocksParsed[index];
            // An out-of-range index is logged and that position is skipped, leaving whatever the
            // section already held there.
            if (paletteIndex >= palette.size())
            {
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
