/*
 * Writes players into level.dat, playerdata and the older players folder, and checks that LevelIO
 * merges them by UUID and assigns each player to the level of its dimension.
 */
package net.melsanex.levelio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.melsanex.levelio.data.Player;
import net.melsanex.levelio.lib.BlockPos;
import net.melsanex.levelio.lib.Vec3;
import net.melsanex.levelio.lib.nbt.QuerzNBTImpl;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlayerLoaderTest {

    @TempDir
    Path world;

    @Test
    void collectsPlayersFromLevelDatPlayersFolderAndPlayerdata() throws IOException {
        // Most bits 0x00000001_00000002 and least 0x00000003_00000004 are the int array [1,2,3,4]
        // in level.dat and UUIDMost 4294967298, UUIDLeast 12884901892 in the playerdata file, so
        // both name the same player.
        UUID uuid = new UUID(0x0000000100000002L, 0x0000000300000004L);
        TestWorld.levelDat(world, "{DataVersion:2586,Player:{UUID:[I;1,2,3,4],Dimension:0,Pos:[0.5d,64.0d,0.5d]}}");
        TestWorld.file(world.resolve("playerdata/" + uuid + ".dat"),
            "{UUIDMost:4294967298L,UUIDLeast:12884901892L,Dimension:-1,Pos:[1.5d,70.0d,-2.5d],SpawnX:10,SpawnY:65,SpawnZ:-20}");
        // A players-folder file is named by player name; its UUID is the name-based one from
        // "OfflinePlayer:Steve", as looked up below.
        TestWorld.file(world.resolve("players/Steve.dat"), "{Dimension:0,Pos:[3.0d,4.0d,5.0d]}");
        Files.createDirectories(world.resolve("region"));
        Files.createDirectories(world.resolve("DIM-1/region"));
        LevelIO levelIO = LevelIO.create(world, true, new QuerzNBTImpl());

        Map<UUID, Player> players = levelIO.getPlayers();
        // The level.dat and playerdata entries collapse into one player, and the position, spawn
        // and nether dimension asserted are the playerdata values.
        assertEquals(2, players.size());
        Player player = players.get(uuid);
        Vec3 pos = player.getPos();
        assertEquals(List.of(1.5, 70.0, -2.5), List.of(pos.x, pos.y, pos.z));
        assertEquals(new BlockPos(10, 65, -20), player.getSpawnPos());
        assertEquals("minecraft:the_nether", player.getDimension(levelIO.saveInfo));
        Player steve = players.get(UUID.nameUUIDFromBytes("OfflinePlayer:Steve".getBytes(StandardCharsets.UTF_8)));
        assertNull(steve.getSpawnPos());
        assertEquals(List.of(player), levelIO.getLevel("minecraft:the_nether").getPlayers());
        assertEquals(List.of(steve), levelIO.getLevel("minecraft:overworld").getPlayers());
    }
}
