/*
 * Writes a world into a temporary folder before each test, whose overworld region holds one chunk
 * per storage format plus a 1.18 entity region. The tests check that Level reads blocks, top
 * blocks, tile data and entities from each format alike, and also test the per-long palette
 * decoder and SectionStorage directly.
 */
package net.melsanex.levelio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import net.kyori.adventure.nbt.BinaryTagIO.Compression;
import net.melsanex.levelio.data.Block;
import net.melsanex.levelio.data.Chunk;
import net.melsanex.levelio.data.Level;
import net.melsanex.levelio.data.Section;
import net.melsanex.levelio.lib.BlockPos;
import net.melsanex.levelio.lib.SectionStorage;
import net.melsanex.levelio.lib.nbt.QuerzNBTImpl;
import net.melsanex.levelio.loader.translator.PaletteDecoders;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * One world whose region holds a chunk of each format: (0,0) 1.18, (1,0) 1.14, (2,0) 1.16 and
 * (3,0) 1.12.
 */
class BlockReadingTest {

    /**
     * The sixteen wool colours in palette order, so palette index i above 0 is COLORS[i - 1] wool.
     */
    private static final String[] COLORS = "white orange magenta light_blue yellow lime pink gray light_gray cyan purple blue brown green red black".split(" ");

    @TempDir
    Path world;
    Level level;

    private static byte[] chunk(String snbt) throws IOException {
        return TestWorld.chunk(2, TestWorld.nbt(snbt, Compression.ZLIB));
    }

    /**
     * A 1.13-1.17 section of air and the 16 wools (5-bit indices) whose second long is 1.
     */
    private static String woolSection(int longs) {
        // With 17 palette entries each index takes 5 bits; setting only bit 0 of the second long
        // makes exactly one index non-zero, and which one depends on the packing.
        long[] states = new long[longs];
        states[1] = 1;
        String palette = IntStream.range(0, 17).mapToObj(i -> "{Name:\"minecraft:" + (i == 0 ? "air" : COLORS[i - 1] + "_wool") + "\"}")
            .collect(Collectors.joining(",", "[", "]"));
        return "{Y:0b,Palette:" + palette + ",BlockStates:" + TestWorld.array('L', states) + "}";
    }

    @BeforeEach
    void writeWorld() throws IOException {
        TestWorld.levelDat(world, "{DataVersion:2975}");
        // A 1.18 two-entry palette still uses 4 bits per block, 4096 * 4 / 64 = 256 longs; value 1
        // in the lowest bits puts dirt at section index 0 only.
        long[] dirtFirst = new long[256];
        dirtFirst[0] = 1;
        long[] blocks = new long[4096];
        long[] data = new long[2048];
        long[] add = new long[2048];
        blocks[0] = 1;
        blocks[1] = 1;
        // Data holds one nibble per block, low nibble first: 0x10 gives block 0 meta 0 and block 1
        // meta 1, and 0x4E below gives block 2 meta 14 and block 3 meta 4.
        data[0] = 0x10;
        blocks[2] = 35;
        blocks[3] = 17;
        data[1] = 0x4E;
        // Blocks keeps an id's low eight bits; Add's low nibble at byte 2 belongs to block 4, so 1
        // << 8 | 44 rebuilds 300, which the test expects to read as unknown.
        blocks[4] = 300 & 0xFF;
        add[2] = 1;
        // Slots 0 to 3 are chunks (0,0) to (3,0), so slot n covers x = 16n to 16n + 15; 320 longs
        // is tight 5-bit packing (4096 * 5 / 64) and 342 is 12 indices per long (4096 / 12 rounded
        // up).
        TestWorld.region(world.resolve("region/r.0.0.mca"), Map.of(
            0, chunk("{DataVersion:2975,sections:[{Y:-1b,block_states:{palette:[{Name:\"minecraft:stone\"}]}},"
                + "{Y:0b,block_states:{palette:[{Name:\"minecraft:air\"},{Name:\"minecraft:dirt\"}],data:" + TestWorld.array('L', dirtFirst) + "}},"
                + "{Y:1b,block_states:{palette:[{Name:\"minecraft:air\"}]}}],block_entities:[{id:\"minecraft:chest\",x:0,y:0,z:0}]}"),
            1, chunk("{DataVersion:1976,Level:{Sections:[" + woolSection(320) + "],"
                + "TileEntities:[{id:\"minecraft:furnace\",x:17,y:0,z:0}],Entities:[{id:\"minecraft:cow\"},{id:\"minecraft:pig\"}]}}"),
            2, chunk("{DataVersion:2586,Level:{Sections:[" + woolSection(342) + "]}}"),
            3, chunk("{DataVersion:1343,Level:{Sections:[{Y:0b,Blocks:" + TestWorld.array('B', blocks) + ",Data:" + TestWorld.array('B', data)
                + ",Add:" + TestWorld.array('B', add) + "}]}}")));
        // The modern chunk's data has no entities, so the sheep asserted later can only come from
        // this separate entities region.
        TestWorld.region(world.resolve("entities/r.0.0.mca"), Map.of(
            0, chunk("{DataVersion:2975,Position:[I;0,0],Entities:[{id:\"minecraft:sheep\"}]}")));
        level = LevelIO.create(world, true, new QuerzNBTImpl()).getLevel("minecraft:overworld");
    }

    private String name(int x, int y, int z) {
        return level.getBlock(new BlockPos(x, y, z)).getName();
    }

    @Test
    void reads118BlocksIncludingOneStateSectionsBelowZero() {
        assertEquals("minecraft:dirt", name(0, 0, 0));
        assertEquals("minecraft:air", name(1, 0, 0));
        // Section Y = -1 has a one-entry palette and no data, so every layer from y = -16 to -1
        // reads as stone; y = -17 has no section.
        assertEquals("minecraft:stone", name(5, -16, 5));
        assertEquals("minecraft:stone", name(5, -1, 5));
        assertTrue(level.hasBlock(new BlockPos(5, -16, 5)));
        assertFalse(level.hasBlock(new BlockPos(5, -17, 5)));
        // At x = 0 the dirt at y = 0 is the highest non-air block; at x = 1 the search passes the
        // air down to the stone at y = -1.
        assertEquals(new BlockPos(0, 0, 0), level.getTopBlock(new BlockPos(0, 100, 0)));
        assertEquals(new BlockPos(1, -1, 0), level.getTopBlock(new BlockPos(1, 100, 0)));
    }

    @Test
    void reads113To117BlocksInTightAndPerLongPacking() {
        // Index 12 straddles the first two longs when packed tightly (below data version 2566).
        assertEquals("minecraft:black_wool", name(16 + 12, 0, 0));
        // Tightly packed, index 12 takes bits 60-63 of the first long and bit 0 of the second, 1
        // << 4 = 16, black wool; index 13 starts at bit 1 of the second long, all zero, so air.
        assertEquals("minecraft:air", name(16 + 13, 0, 0));
        // From 2566 on, the second long starts with index 12.
        assertEquals("minecraft:white_wool", name(32 + 12, 0, 0));
    }

    @Test
    void readsPre113BlocksThroughLegacyTable() {
        assertEquals("minecraft:stone", name(48, 0, 0));
        assertEquals("minecraft:granite", name(49, 0, 0));
        assertEquals("minecraft:red_wool", name(50, 0, 0));
        Block log = level.getBlock(new BlockPos(51, 0, 0));
        assertEquals("minecraft:oak_log", log.getName());
        assertEquals(17, log.legacyId);
        assertEquals(4, log.legacyMeta);
        Block unknown = level.getBlock(new BlockPos(52, 0, 0));
        assertEquals("<unknown>:<unknown>", unknown.getName());
        assertEquals(300, unknown.legacyId);
        assertEquals(-1, level.getBlock(new BlockPos(48, 0, 0)).legacyId);
        assertTrue(level.getBlock(new BlockPos(53, 0, 0)).isAir());
    }

    @Test
    void readsTileEntitiesAndEntitiesBeforeAndFrom118() {
        Chunk modern = level.getChunk(new BlockPos(0, 0, 0));
        assertEquals("minecraft:chest", modern.getTileData(new BlockPos(0, 0, 0)).getString("id"));
        assertEquals("minecraft:sheep", modern.entities.get(0).data.getString("id"));
        Chunk old = level.getChunk(new BlockPos(16, 0, 0));
        assertEquals("minecraft:furnace", old.getTileData(new BlockPos(17, 0, 0)).getString("id"));
        assertNull(old.getTileData(new BlockPos(16, 0, 0)));
        assertEquals(2, old.entities.size());
    }

    @Test
    void perLongDecoderTakesAtLeastFourBits() {
        // At 2 bits per index entry 15 would sit at bit 30; reading 1 from bit 60 shows the
        // decoder widened to 4 bits, 15 * 4 = 60.
        assertEquals(1, PaletteDecoders.decode116(new long[]{1L << 60}, 2)[15]);
    }

    @Test
    void sectionStorageGrowsBelowAndAboveZero() {
        SectionStorage storage = new SectionStorage();
        // Sections are added out of order on both sides of zero, so the storage must grow downward
        // and upward; the gap at -1 and positions past either end read as null.
        Section[] sections = {new Section(2, null), new Section(-3, null), new Section(0, null)};
        for (Section section : sections) {
            storage.add(section);
        }
        for (Section section : sections) {
            assertSame(section, storage.get(section.getY()));
        }
        assertNull(storage.get(-1));
        assertNull(storage.get(-4));
        assertNull(storage.get(3));
    }
}
