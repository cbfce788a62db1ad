/*
 * Collects player data from a save into a map keyed by UUID. The constructor reads the
 * single-player tag in level.dat, then the legacy players folder, then the playerdata folder, so a
 * later source overwrites an earlier entry with the same UUID. fromPlayerTag turns each tag into a
 * Player. When the tag has no UUID and a name is known, it derives an offline UUID from that name.
 */
package net.melsanex.levelio.loader;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.melsanex.levelio.Utils;
import net.melsanex.levelio.data.Player;
import net.melsanex.levelio.lib.nbt.ICompoundTag;
import net.melsanex.levelio.lib.nbt.NBTHandler;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlayerLoader {

    private static final Logger LOGGER = LoggerFactory.getLogger(PlayerLoader.class);
    private final NBTHandler nbtHandler;
    private Map<UUID, Player> players = new HashMap<>();

    public PlayerLoader(ICompoundTag levelData, Path worldFolder, NBTHandler nbtHandler) {
        this.nbtHandler = nbtHandler;
        // levelData may be null; then only the folders are read.
        if (levelData != null && levelData.contains("Player")) {
            Player player = fromPlayerTag(levelData.getCompound("Player"), null);
            if (player != null)
                this.players.put(player.uuid, player);
        }
        Path players = worldFolder.resolve("players");
        if (Files.isDirectory(players)) {
            loadPlayersFromFolder(players, true);
        }
        Path playerdata = worldFolder.resolve("playerdata");
        if (Files.isDirectory(playerdata)) {
            loadPlayersFromFolder(playerdata, false);
        }
    }

    private void loadPlayersFromFolder(Path path, boolean legacy) {
        List<Path> files = Utils.getFilesInFolder(path, candidate -> candidate.getFileName().toString().endsWith(".dat"));
        for (Path file : files) { //players files are named by username, playerdata files by uuid
            String name = file.getFileName().toString().replace(".dat", "");
            if (!legacy) {
                // playerdata names must be a 36-character UUID string; anything else is skipped
                // rather than read.
                if (name.length() != 36)
                    continue;
                try {
                    UUID.fromString(name);
                } catch (Throwable ignored) {
                    continue;
                }
            }
            try {
                ICompoundTag tag = nbtHandler.read(file);
                // Only legacy files pass their name, so a playerdata tag without a UUID yields
                // null and is skipped.
                Player player = fromPlayerTag(tag, legacy ? name : null);
                if (player == null)
                    continue;
                players.put(player.uuid, player);
            } catch (Throwable e) {
                LOGGER.error("An error occurred while trying to read player dat file {}", file.toAbsolutePath(), e);
            }
        }
    }

    @Nullable
    public static Player fromPlayerTag(ICompoundTag tag, @Nullable String playerName) {
        UUID uuid = Utils.getUUID(tag, "UUID");
        if (uuid == null) {
            LOGGER.warn("Player data does not contain a UUID, How old is this world???");
            if (playerName == null) {
                LOGGER.warn("Player name not available for fallback.");
                return null;
            }
            LOGGER.warn("Using offline UUID for player {}", playerName);
            // Builds a name-based (version 3, MD5) UUID from "OfflinePlayer:" plus the name, so
            // the same name always gives the same UUID.
            uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + playerName).getBytes(StandardCharsets.UTF_8));
        }
        return new Player(uuid, tag);
    }

    public Map<UUID, Player> getPlayers() {
        // Returns the live map, not a copy.
        return players;
    }
}
