/*
 * Writes an overworld whose regions exercise the region reader: chunks under each compression
 * byte, one stored in a separate .mcc file, one that cannot be read, an empty region file and a
 * region at negative coordinates. The tests check which regions are found, the file metadata, the
 * chunk cache and the header's timestamps.
 */
package net.melsanex.levelio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.Map;
import java.util.Set;

import net.kyori.adventure.nbt.BinaryTagIO.Compression;
import net.melsanex.levelio.data.Chunk;
import net.melsanex.levelio.data.Level;
import net.melsanex.levelio.data.Region;
import net.melsanex.levelio.lib.BlockPos;
import net.melsanex.levelio.lib.ChunkPos;
import net.melsanex.levelio.lib.nbt.QuerzNBTImpl;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RegionStorageTest {

    private static final String STONE_CHUNK = "{DataVersion:2975,sections:[{Y:0b,block_states:{palette:[{Name:\"minecraft:stone\"}]}}]}";

    @TempDir
    Path world;
    Path regionFile;
    Level level;

    @BeforeEach
    void writeWorld() throws IOException {
        TestWorld.levelDat(world, "{DataVersion:2975}");
        // Slots 0 to 4 are chunks (0,0) to (4,0) with timestamps 1000 to 1004; slot 3's byte 130
        // carries no data and sends the reader to c.3.0.mcc, and slot 4's byte 9 is expected to
        // fail.
        regionFile = TestWorld.region(world.resolve("region/r.0.0.mca"), Map.of(
            0, TestWorld.chunk(1, TestWorld.nbt(STONE_CHUNK, Compression.GZIP)),
            1, TestWorld.chunk(2, TestWorld.nbt(STONE_CHUNK, Compression.ZLIB)),
            2, TestWorld.chunk(0, TestWorld.nbt(STONE_CHUNK, Compression.NONE)),
            3, TestWorld.chunk(130, new byte[0]),
            4, TestWorld.chunk(9, TestWorld.nbt(STONE_CHUNK, Compression.NONE))));
        Files.setLastModifiedTime(regionFile, FileTime.fromMillis(1_600_000_000_000L));
        Files.write(world.resolve("region/c.3.0.mcc"), TestWorld.nbt(STONE_CHUNK, Compression.ZLIB));
        // An empty region file is skipped, so only regions (0,0) and (-1,-1) are listed.
        Files.write(world.resolve("region/r.1.0.mca"), new byte[0]);
        // Slot 1023 is (31,31) within region (-1,-1), that is chunk (-1,-1), with timestamp 2023.
        TestWorld.region(world.resolve("region/r.-1.-1.mca"), Map.of(1023, TestWorld.chunk(1, TestWorld.nbt(STONE_CHUNK, Compression.GZIP))));
        level = LevelIO.create(world, true, new QuerzNBTImpl()).getLevel("minecraft:overworld");
    }

    @Test
    void readsRegionsAndChunksInEveryCompression() throws IOException {
        assertEquals(Set.of(new ChunkPos(0, 0), new ChunkPos(-1, -1)), level.getRegions().keySet());
        Region region = level.getRegions().get(new ChunkPos(0, 0));
        assertEquals(1_600_000_000_000L, region.getLastModified());
        assertEquals(Files.size(regionFile), region.getFileSize());
        for (int chunkX = 0; chunkX < 4; chunkX++) {
            assertEquals("minecraft:stone", level.getBlock(new BlockPos(chunkX * 16, 0, 0)).getName());
        }
        // The header still lists chunk (4,0), but reading it fails on its compression byte.
        assertThrows(IllegalStateException.class, () -> level.getChunk(new ChunkPos(4, 0)));
        Chunk chunk = level.getChunk(new ChunkPos(1, 0));
        assertEquals(1001, chunk.lastModified);
        // Loaded chunks are cached until unloadChunk, after which a fresh Chunk is read.
        assertSame(chunk, level.getChunk(new ChunkPos(1, 0)));
        level.unloadChunk(chunk);
        assertNotSame(chunk, level.getChunk(new ChunkPos(1, 0)));
    }

    @Test
    void regionHeaderIndexesNegativeChunkPositions() {
        // x = -16 and z = -1 shift to chunk (-1,-1), and (-1 & 31) + (-1 & 31) * 32 = 1023 finds
        // its slot.
        assertEquals("minecraft:stone", level.getBlock(new BlockPos(-16, 0, -1)).getName());
        assertEquals(Map.of(new ChunkPos(-1, -1), 2023L),
            level.getRegions().get(new ChunkPos(-1, -1)).getRegionMCA().getPopulatedChunks(new ChunkPos(-1, -1)));
        assertEquals(Map.of(new ChunkPos(0, 0), 1000L, new ChunkPos(1, 0), 1001L, new ChunkPos(2, 0), 1002L, new ChunkPos(3, 0), 1003L, new ChunkPos(4, 0), 1004L),
            level.getRegions().get(new ChunkPos(0, 0)).getRegionMCA().getPopulatedChunks(new ChunkPos(0, 0)));
    }
}
