/*
 * Holds one region file and, optionally, its entity region file and per-chunk MCC paths, and
 * builds Chunk objects from them. loadChunk caches each result until unloadChunk drops it,
 * including null for chunks the region file lacks. For a chunk to see addMCC and addEntityMCA,
 * they must be called before that chunk is first loaded. close releases both MCA channels.
 */
package net.melsanex.levelio.data;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.melsanex.levelio.LevelIO;
import net.melsanex.levelio.lib.ChunkPos;
import net.melsanex.levelio.lib.MCAFile;
import net.melsanex.levelio.loader.LevelInfo;

import org.jetbrains.annotations.Nullable;

public class Region
{
    public final ChunkPos pos;

    public final LevelIO levelIO;
    public final LevelInfo levelInfo;
    /**
     * Paths registered by addMCC, keyed by chunk position. They are consulted only when a chunk is
     * first built.
     */
    private Map<ChunkPos, Path> mccPaths = new HashMap<>();
    private Map<ChunkPos, Chunk> loadedChunks = new HashMap<>();
    private MCAFile regionFile;
    private final boolean readOnly;
    private MCAFile entityFile;

    private long lastModified;
    private long fileSize;

    public Region(LevelIO levelIO, LevelInfo levelInfo, Path file, boolean readOnly) throws IOException
    {
        this.levelIO = levelIO;
        this.levelInfo = levelInfo;
        this.readOnly = readOnly;
        pos = ChunkPos.fromMCAorMCC(file.getFileName().toString());
        regionFile = new MCAFile(file, readOnly);

        // Modification time and size are sampled once here and are not refreshed later.
        lastModified = Files.getLastModifiedTime(file).toMillis();
        fileSize = Files.size(file);
    }

    public void addMCC(ChunkPos pos, Path mccPath)
    {
        mccPaths.put(pos, mccPath);
    }

    public void addEntityMCA(Path file) throws IOException
    {
        entityFile = new MCAFile(file, readOnly);
    }

    public MCAFile getRegionMCA()
    {
        return regionFile;
    }

    public long getLastModified()
    {
        return lastModified;
    }

    public long getFileSize()
    {
        return fileSize;
    }

    public @Nullable Chunk loadChunk(int chunkX, int chunkZ) throws IOException
    {
        return loadChunk(new ChunkPos(chunkX, chunkZ));
    }

    public @Nullable Chunk loadChunk(ChunkPos pos) throws IOException
    {
        // containsKey is used rather than a null check, so a chunk known to be absent stays cached
        // as null and the region header is not queried again.
        if (!loadedChunks.containsKey(pos)) {
            Chunk chunk = null;
            if (regionFile.hasChunk(pos)) {
                chunk = new Chunk(this, pos, regionFile, entityFile);
                if (mccPaths.containsKey(pos)) {
                    chunk.setMccFile(mccPaths.get(pos));
                }
            }
            loadedChunks.put(pos, chunk);
        }
        return loadedChunks.get(pos);
    }

    public void unloadChunk(ChunkPos pos)
    {
        loadedChunks.remove(pos);
    }

    public void close()
    {
        regionFile.close();
        if (entityFile != null) {
            entityFile.close();
        }
    }
}
