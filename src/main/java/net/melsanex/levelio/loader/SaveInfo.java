/*
 * Wraps a level.dat compound tag and reads save-wide facts from it. The constructor works out the
 * data version and logs it with the save name. It also warns when the level.dat format version
 * differs from the expected one. hasDimNames then uses that data version.
 */
package net.melsanex.levelio.loader;

import net.melsanex.levelio.lib.BlockPos;
import net.melsanex.levelio.lib.nbt.ICompoundTag;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SaveInfo {

    private static final Logger LOGGER = LoggerFactory.getLogger(SaveInfo.class);
    private final ICompoundTag levelDat;
    /**
     * Stays -1 when no version is found, so hasDimNames reports false for such saves.
     */
    private int dataVersion = -1;

    public SaveInfo(ICompoundTag levelDat) {
        this.levelDat = levelDat;
        ICompoundTag versionTag = levelDat.getCompound("Version");
        // The Id in the Version compound is preferred; a top-level DataVersion is the fallback.
        if (versionTag.contains("Id")) {
            dataVersion = versionTag.getInt("Id");
            if (versionTag.contains("Name")) //The MC version is only logged, it is not required
                LOGGER.info("Detected MC Version {}, Data version {}", versionTag.getString("Name"), dataVersion);
        } else if (levelDat.contains("DataVersion")) {
            dataVersion = levelDat.getInt("DataVersion");
            LOGGER.info("Detected Data Version {}", dataVersion);
        } else {
            LOGGER.warn("Unable to detect data version. This most likely means this is a pre 1.9 save.");
            LOGGER.warn("Proceed with caution. Compatability with pre 1.9 versions is not guaranteed.");
        }
        LOGGER.info("Save Name: {}", getSaveName());
        int levelDatVersion = levelDat.getInt("version"); //19133 is the expected level.dat format version
        if (levelDatVersion < 19133)
            LOGGER.warn("Looks like this is a very old work, Things may break...");
        else if (levelDatVersion > 19133)
            LOGGER.warn("Detected new, unknown world version, Depending on whats changed, Things may or may not break...");
    }

    @Nullable
    public String getSaveName() {
        // Null when the tag has no LevelName.
        return levelDat.contains("LevelName") ? levelDat.getString("LevelName") : null;
    }

    /*
     * Saves with data version 1519 and up use namespaced dimension names
     */
    public boolean hasDimNames() {
        return dataVersion >= 1519;
    }

    public BlockPos getWorldSpawn() {
        // Reads spawn coordinates straight from level.dat, in X, Y, Z order.
        return new BlockPos(levelDat.getInt("SpawnX"), levelDat.getInt("SpawnY"), levelDat.getInt("SpawnZ"));
    }
}
