/*
 * Checks that LevelIO.create reads the save name, spawn and data version from level.dat, opens
 * levels writable when its second argument is false, and fails with different exceptions for a
 * missing level.dat and one without a Data compound.
 */
package net.melsanex.levelio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.melsanex.levelio.lib.BlockPos;
import net.melsanex.levelio.lib.nbt.QuerzNBTImpl;
import net.melsanex.levelio.loader.SaveInfo;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LevelIOTest {

    private static final QuerzNBTImpl NBT = new QuerzNBTImpl();

    @TempDir
    Path world;

    @Test
    void openSaveReadsNameDataVersionAndSpawn() throws IOException {
        // Version.Id 2975 is used ahead of the DataVersion of 100, which alone would give no
        // dimension names.
        TestWorld.levelDat(world, "{LevelName:\"Test\",Version:{Id:2975,Name:\"1.18.2\"},DataVersion:100,version:19133,SpawnX:5,SpawnY:64,SpawnZ:-7}");
        LevelIO levelIO = LevelIO.create(world, true, NBT);
        assertEquals("Test", levelIO.saveInfo.getSaveName());
        assertTrue(levelIO.saveInfo.hasDimNames());
        assertEquals(new BlockPos(5, 64, -7), levelIO.saveInfo.getWorldSpawn());
        levelIO.close();
        // Levels only appear for dimensions with a region folder, so the overworld needs this
        // folder before it can be fetched.
        Files.createDirectories(world.resolve("region"));
        assertFalse(LevelIO.create(world, false, NBT).getLevel("minecraft:overworld").readOnly);
    }

    @Test
    void dataVersionFallsBackToDataVersionThenToNone() throws IOException {
        assertTrue(new SaveInfo(NBT.fromSNBT("{DataVersion:1519}")).hasDimNames());
        assertFalse(new SaveInfo(NBT.fromSNBT("{DataVersion:1518}")).hasDimNames());
        assertFalse(new SaveInfo(NBT.fromSNBT("{LevelName:\"Old\"}")).hasDimNames());
    }

    @Test
    void createFailsWithoutLevelDatOrData() throws IOException {
        assertThrows(FileNotFoundException.class, () -> LevelIO.create(world, true, NBT));
        TestWorld.file(world.resolve("level.dat"), "{Other:{}}");
        // A level.dat without the Data compound fails with a plain IOException, distinct from the
        // missing-file case.
        IOException error = assertThrows(IOException.class, () -> LevelIO.create(world, true, NBT));
        assertFalse(error instanceof FileNotFoundException);
    }
}
