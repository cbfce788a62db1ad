/*
 * Represents one dimension of a world as a map from region position to Region, built by create
 * from the dimension folder's "region" and "entities" subfolders. create registers each non-empty
 * r.*.mca region, then attaches entity region files and c.*.mcc external chunk files to the region
 * that covers them, logging and skipping files with no such region. Chunk, block and top-block
 * lookups route through the region owning the chunk, and a chunk outside any known region or one
 * that fails to load yields null. Players are filtered from the world-wide player map by this
 * level's identifier.
 */
package net.melsanex.levelio.data;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.covers1624.quack.collection.FastStream;
import net.melsanex.levelio.LevelIO;
import net.melsanex.levelio.Utils;
import net.melsanex.levelio.lib.BlockPos;
import net.melsanex.levelio.lib.ChunkPos;
import net.melsanex.levelio.loader.LevelInfo;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Level {
    private static final Logger LOGGER = LoggerFactory.getLogger(Level.class);

    public final LevelIO levelIO;
    public final LevelInfo levelInfo;
    public final boolean readOnly;
    private Map<ChunkPos, Region> regions = new HashMap<>();

    public Level(LevelIO levelIO, LevelInfo levelInfo, boolean readOnly) {
        this.levelIO = levelIO;
        this.levelInfo = levelInfo;
        this.readOnly = readOnly;
    }

    public Chunk getChunk(BlockPos pos){
        // Can return null exactly as the ChunkPos overload does, despite lacking the annotation.
        return getChunk(pos.toChunkPos());
    }

    @Nullable
    public Chunk getChunk(ChunkPos pos) {
        Region region = regions.get(pos.toRegionPos());
        if (region != null) {
            try {
                // A load failure is logged and reported as null, the same result as a chunk in no
                // known region.
                return region.loadChunk(pos);
            } catch (IOException e) {
                LOGGER.warn("An error occurred while attempting to load chunk at {}", pos, e);
                return null;
            }
        }

        return null;
    }

    public void unloadChunk(Chunk chunk) {
        ChunkPos pos = chunk.pos;
        // Throws NullPointerException if the chunk's region is not part of this level.
        regions.get(pos.toRegionPos()).unloadChunk(pos);
    }

    public Map<ChunkPos, Region> getRegions() {
        // Read-only view of the live map rather than a snapshot.
        return Collections.unmodifiableMap(regions);
    }

    @Nullable
    public Block getBlock(BlockPos pos){
        Chunk chunk = getChunk(pos);
        // Null means the chunk could not be reached, which is distinct from an air block.
        return chunk == null ? null : chunk.getBlock(pos);
    }

    public boolean hasBlock(BlockPos pos) {
        Chunk chunk = getChunk(pos);
        return chunk != null && chunk.hasBlock(pos);
    }

    @Nullable
    public BlockPos getTopBlock(BlockPos pos){
        Chunk chunk = getChunk(pos);
        if (chunk == null) return null;
        return chunk.getTopBlock(pos);
    }

    public List<Player> getPlayers(){
        // A player belongs to this level when its dimension, resolved with the world's save info,
        // equals this level's identifier.
        return FastStream.of(levelIO.getPlayers().values())
            .filter(e -> levelInfo.identifier.equals(e.getDimension(levelIO.saveInfo)))
            .toImmutableList();
    }

    public static Level create(LevelIO levelIO, LevelInfo levelInfo, boolean readOnly) {
        Level level = new Level(levelIO, levelInfo, readOnly);
        Path regionsPath = levelInfo.dimFolder.resolve("region");
        Path entitiesPath = levelInfo.dimFolder.resolve("entities");
        Map<ChunkPos, Path> mccFiles = new HashMap<>();
        // Only a warning: getFilesInFolder returns an empty list for a missing folder, so the
        // level is still created, with no regions.
        if (!Files.isDirectory(regionsPath)) {
            LOGGER.warn("Did not find a region folder for level: {}", levelInfo.dimFolder.toAbsolutePath());
        }
        Set<ChunkPos> emptyRegions = new HashSet<>();
        for (Path file : Utils.getFilesInFolder(regionsPath)) {
            String fileName = file.getFileName().toString();
            if (isRegionFile(fileName)) {
                Region region;
                try {
                    // Zero-length region files hold no chunks; their positions are remembered so
                    // entity files for them are skipped without an error.
                    if (Files.size(file) == 0) {
                        emptyRegions.add(ChunkPos.fromMCAorMCC(fileName));
                        continue;
                    }
                    region = new Region(levelIO, levelInfo, file, readOnly);
                } catch (IOException e) {
                    LOGGER.error("An error occurred loading region file: " + file, e);
                    continue;
                }

                // The first region registered at a position is kept; any later file resolving to
                // the same position is logged and dropped.
                if (level.regions.containsKey(region.pos)) {
                    LOGGER.error("Found more than one region at region pos: {}, This should not be possible! " + file, region.pos);
                    continue;
                }
                level.regions.put(region.pos, region);
                continue;
            }
            if (isChunkFile(fileName)) {
                // External chunk files are only collected here and attached after every region is
                // known.
                mccFiles.put(ChunkPos.fromMCAorMCC(fileName), file);
            }
        }
        // Runs after the region scan because each entity file must attach to an already registered
        // region.
        for (Path file : Utils.getFilesInFolder(entitiesPath)) {
            String fileName = file.getFileName().toString();
            if (isRegionFile(fileName)) {
                ChunkPos pos = ChunkPos.fromMCAorMCC(fileName);
                if (emptyRegions.contains(pos)) continue;//Has no chunks
                Region region = level.regions.get(pos);
                if (region == null) {
                    LOGGER.error("No region file found for the following entity file: {}", file.toAbsolutePath().toString());
                    continue;
                }
                try {
                    // An empty entity file is skipped without logging.
                    if (Files.size(file) == 0) continue;
                    region.addEntityMCA(file);
                } catch (IOException e) {
                    LOGGER.error("An error occurred loading entity file: " + file, e);
                }
                continue;
            }
            if (isChunkFile(fileName)) {
                // Chunk files found among entity files are logged and otherwise ignored.
                LOGGER.warn("Chunk entity files are not currently supported: {}", file.toAbsolutePath().toString());
            }
        }
        // Each collected MCC file is keyed by its chunk position and attached to the region
        // containing that chunk, found through toRegionPos.
        mccFiles.forEach((chunkPos, path) -> {
            Region region = level.regions.get(chunkPos.toRegionPos());
            if (region == null) {
                LOGGER.error("Missing region file for MCC file! {}", path.toAbsolutePath());
                return;
            }
            region.addMCC(chunkPos, path);
        });
        return level;
    }

    private static boolean isRegionFile(String name) {
        // Matches names such as "r.0.-1.mca"; isChunkFile below matches names such as "c.3.4.mcc".
        return name.startsWith("r.") && name.endsWith(".mca");
    }

    private static boolean isChunkFile(String name) {
        return name.startsWith("c.") && name.endsWith(".mcc");
    }

    public void close() {
        // Closes every region this level registered.
        regions.values().forEach(Region::close);
    }

}
