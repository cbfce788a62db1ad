/*
 * Holds one chunk read from a region file and answers block, tile and top-block queries for it.
 * The constructor takes the raw chunk buffer and, when the entity file has this chunk, its entity
 * buffer. Unless the compression byte marks the data as stored in an external MCC file, the chunk
 * data version is read and a translator chosen for it is handed this chunk at once; externally
 * stored chunks wait until setMccFile supplies the file. Decoded NBT tags are cached, so a tag set
 * through setChunkTag replaces what later reads return.
 */
package net.melsanex.levelio.data;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import net.melsanex.levelio.lib.BlockPos;
import net.melsanex.levelio.lib.ChunkPos;
import net.melsanex.levelio.lib.MCAFile;
import net.melsanex.levelio.lib.SectionStorage;
import net.melsanex.levelio.lib.nbt.ICompoundTag;
import net.melsanex.levelio.loader.VersionHelper;
import net.melsanex.levelio.loader.translator.ChunkTranslator;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Chunk {
    private static final Logger LOGGER = LoggerFactory.getLogger(Chunk.class);

    public final Region region;
    public final ChunkPos pos;
    /**
     * Start at opposite extremes so the first addSection sets both bounds; topSection below
     * bottomSection means no section was ever added.
     */
    public int topSection = Integer.MIN_VALUE;
    public int bottomSection = Integer.MAX_VALUE;
    public int lastModified;
    /**
     * Stays -1 until initTranslator runs.
     */
    public int chunkDataVersion = -1;
    public long inhabitedTime = -1;

    protected final ByteBuffer chunkBuffer;
    protected final ByteBuffer entityBuffer;

    private Path mccFile;

    private SectionStorage sections = new SectionStorage();
    public List<Entity> entities = new ArrayList<>();
    public Map<BlockPos, ICompoundTag> tileData = new HashMap<>();

    private ICompoundTag chunkTag = null;//Cached so the data is not re-read and modifications are kept
    private ICompoundTag entityTag = null;
    private ChunkTranslator translator;

    public Chunk(Region region, ChunkPos pos, MCAFile regionFile, MCAFile entityFile) throws IOException {
        this.region = region;
        this.pos = pos;
        lastModified = regionFile.getChunkModifiedTime(pos);
        chunkBuffer = regionFile.getChunkBuffer(pos);
        if (entityFile != null && entityFile.hasChunk(pos)) {
            entityBuffer = entityFile.getChunkBuffer(pos);
        } else {
            entityBuffer = null;
        }
        // An externally stored chunk cannot be decoded from its buffer, so reading is deferred
        // until setMccFile provides the file.
        if (getCompression(chunkBuffer) != -126) {
            initTranslator();
        }
    }

    public void setMccFile(Path mccFile) throws IOException {
        this.mccFile = mccFile;
        initTranslator();
    }

    private void initTranslator() throws IOException {
        // The data version has to be known before a translator can be chosen for it.
        chunkDataVersion = VersionHelper.getChunkDataVersion(this);
        translator = VersionHelper.getChunkTranslator(chunkDataVersion);
        translator.readChunkData(this);
    }

    public void addSection(Section section) {
        sections.add(section);
        topSection = Math.max(topSection, section.getY());
        bottomSection = Math.min(bottomSection, section.getY());
    }

    public static byte getCompression(ByteBuffer buffer) {
        return buffer.get(4);
    }

    /**
     * The stored length counts the compression byte at offset 4; for example a length field of 101
     * leaves 100 payload bytes starting at offset 5.
     */
    public static int getDataLength(ByteBuffer buffer) {
        return buffer.getInt(0) - 1;
    }

    private InputStream getInputStream(ByteBuffer buffer) throws IOException {
        int compression = getCompression(buffer);
        if (compression == -126) {//130 (external chunk flag + zlib) as a signed byte
            if (mccFile == null || !Files.exists(mccFile)) throw new FileNotFoundException("Did not find an MCC file for chunk " + pos + " In level " + region.levelInfo);
            return new InflaterInputStream(Files.newInputStream(mccFile));
        }
        // Reads straight from the buffer's backing array, starting after the four length bytes and
        // the compression byte.
        InputStream is = new ByteArrayInputStream(buffer.array(), 5, getDataLength(buffer));
        if (compression == 0) {
            return is;
        }
        // Compression 1 selects GZIP and 2 selects zlib; 0 has already returned the raw stream,
        // and any other value falls through to the exception.
        if (compression > 0 && compression <= 2) {
            //Should we support custom compression here?
            return compression == 1 ?
                new GZIPInputStream(is) :
                new InflaterInputStream(is);
        }
        throw new IllegalStateException("Chunk has an unsupported compression type {" + getCompression(buffer) + "}");
    }

    public ICompoundTag getChunkTag() throws IOException {
        // Decoded only on first use; every later call returns the same instance.
        if (chunkTag == null) {
            try (InputStream is = getInputStream(chunkBuffer)) {
                chunkTag = region.levelIO.nbtHandler.read(is);
            }
        }
        return chunkTag;
    }

    public ICompoundTag getEntityTag() throws IOException {
        if (entityTag == null) {
            if (entityBuffer == null) {
                // A chunk with no entity data gets an empty compound, which is cached like a
                // decoded one.
                entityTag = region.levelIO.nbtHandler.emptyCompound();
            } else try (InputStream is = getInputStream(entityBuffer)) {
                entityTag = region.levelIO.nbtHandler.read(is);
            }
        }
        return entityTag;
    }

    public void setChunkTag(ICompoundTag chunkTag) {
        this.chunkTag = chunkTag;
    }

    public Block getBlock(BlockPos pos) {
        // Only a warning: the lookup still runs and finds no sections if the chunk was never
        // translated.
        if(translator == null) {
            LOGGER.warn("Attempted to retrieve block from a chunk that has not been initialized!");
        }
        // Arithmetic shift floors toward negative infinity, so y = -1 falls in section -1 and y =
        // 17 in section 1.
        int sectionIndex = pos.y >> 4;
        Section section = sections.get(sectionIndex);
        // A position in an absent section reads as air rather than null.
        if (section == null) return Block.newAirBlock();
        return section.getBlock(pos);
    }

    public boolean hasBlock(BlockPos pos) {
        if(translator == null) {
            LOGGER.warn("Attempted to retrieve block from a chunk that has not been initialized!");
        }
        int sectionIndex = pos.y >> 4;
        Section section = sections.get(sectionIndex);
        return section != null && section.hasBlock(pos);
    }

    @Nullable
    public ICompoundTag getTileData(BlockPos pos) {
        if(translator == null) {
            LOGGER.warn("Attempted to retrieve tile from a chunk that has not been initialized!");
        }
        return tileData.get(pos);
    }

    @Nullable
    public BlockPos getTopBlock(BlockPos pos) {
        return getTopBlock(pos, block -> !block.isAir());
    }

    @Nullable
    public BlockPos getTopBlock(BlockPos pos, Predicate<Block> predicate) {
        // No section has been added, so there is nothing to scan.
        if (topSection < bottomSection) return null;
        // Works on a copy so the caller's position is left untouched; a hit returns that copy with
        // its y set.
        pos = pos.copy();
        // For sections -4 to 19 the scan runs from y = 319 down to y = -64.
        int yMin = bottomSection << 4;
        int yMax = (topSection << 4) + 15;

        for (int y = yMax; y >= yMin; y--) {
            pos.y = y;
            // Checking hasBlock first skips positions in absent sections instead of reading them
            // as air.
            if (hasBlock(pos)) {
                Block block = getBlock(pos);
                if (predicate.test(block)) {
                    return pos;
                }
            }
        }
        return null;
    }
}
