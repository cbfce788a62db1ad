/*
 * Checks how LevelIO finds levels from the folders of a world: which folders count as dimensions,
 * where each dimension's folder is, which identifiers they get below and from data version 1519,
 * and that a second overworld is rejected.
 */
package net.melsanex.levelio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.melsanex.levelio.lib.nbt.QuerzNBTImpl;
import net.melsanex.levelio.loader.LevelType;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LevelLoaderTest {

    @TempDir
    Path world;

    private LevelIO open(String data, String... folders) throws IOException {
        TestWorld.levelDat(world, data);
        for (String folder : folders) {
            Files.createDirectories(world.resolve(folder));
        }
        return LevelIO.create(world, true, new QuerzNBTImpl());
    }

    @Test
    void listsVanillaAndModDimensions() throws IOException {
        // DIMabc and the mod dimension without a region folder are left out, leaving the
        // overworld, nether, end and mymod:mydim.
        LevelIO levelIO = open("{DataVersion:2586}", "region", "DIM-1/region", "DIM1/region", "DIMabc/region",
            "dimensions/mymod/mydim/region", "dimensions/mymod/noregion");
        assertEquals(4, levelIO.getLevels().size());
        assertEquals(world, levelIO.getLevel("minecraft:overworld").levelInfo.dimFolder);
        assertEquals(world.resolve("DIM-1"), levelIO.getLevel("minecraft:the_nether").levelInfo.dimFolder);
        assertEquals("minecraft:the_end", levelIO.getLevel(LevelType.THE_END, null).levelInfo.identifier);
        assertEquals(world.resolve("dimensions/mymod/mydim"), levelIO.getLevel("mymod:mydim").levelInfo.dimFolder);
        assertNull(levelIO.getLevel("mymod:noregion"));
    }

    @Test
    void identifiersAreNumericBeforeDataVersion1519() throws IOException {
        // Below data version 1519 identifiers are the dimension numbers, so DIM-1 is "-1" and the
        // overworld "0".
        LevelIO levelIO = open("{DataVersion:1518}", "region", "DIM-1/region");
        assertEquals("0", levelIO.getLevel(LevelType.OVERWORLD, null).levelInfo.identifier);
        assertEquals(world.resolve("DIM-1"), levelIO.getLevel("-1").levelInfo.dimFolder);
    }

    @Test
    void twoOverworldsRaise() {
        // DIM0 gives a second overworld next to the root region folder, so loading raises
        // IllegalStateException.
        assertThrows(IllegalStateException.class, () -> open("{DataVersion:2586}", "region", "DIM0/region"));
    }
}
