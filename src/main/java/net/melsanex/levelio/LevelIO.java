/*
 * Opens a saved world from its folder and serves its levels and players. The static create method
 * reads level.dat through the supplied NBTHandler, requires a compound named "Data" at its root,
 * and hands that compound to the private constructor. The constructor derives save info, a player
 * loader and a level loader from the data, then initializes BlockIdConverter with the same handler
 * so that later block conversions use it. Level and player queries are delegated to the two
 * loaders, and close passes through to the level loader only.
 */
package net.melsanex.levelio;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.melsanex.levelio.data.Level;
import net.melsanex.levelio.data.Player;
import net.melsanex.levelio.lib.BlockIdConverter;
import net.melsanex.levelio.lib.nbt.ICompoundTag;
import net.melsanex.levelio.lib.nbt.NBTHandler;
import net.melsanex.levelio.loader.LevelLoader;
import net.melsanex.levelio.loader.LevelType;
import net.melsanex.levelio.loader.PlayerLoader;
import net.melsanex.levelio.loader.SaveInfo;

import org.jetbrains.annotations.Nullable;

public class LevelIO {

    private final ICompoundTag levelData;
    private final LevelLoader levelLoader;
    private final PlayerLoader playerLoader;
    public final Path worldFolder;
    public final SaveInfo saveInfo;
    public final NBTHandler nbtHandler;

    private LevelIO(ICompoundTag levelData, Path worldFolder, boolean readOnly, NBTHandler nbtHandler) {
        this.levelData = levelData;
        this.worldFolder = worldFolder;
        saveInfo = new SaveInfo(levelData);
        this.nbtHandler = nbtHandler;
        playerLoader = new PlayerLoader(levelData, worldFolder, nbtHandler);
        // The level loader receives this instance before the constructor returns; worldFolder,
        // saveInfo and nbtHandler are already assigned at that point, but BlockIdConverter is
        // initialized only on the next line.
        levelLoader = new LevelLoader(this, worldFolder, readOnly);
        BlockIdConverter.init(nbtHandler);
    }

    public static LevelIO create(Path worldFolder, boolean readOnly, NBTHandler nbtHandler) throws IOException {
        Path levelDat = worldFolder.resolve("level.dat");
        // A missing level.dat fails fast with FileNotFoundException, before any reading is
        // attempted.
        if (!Files.exists(levelDat)) {
            throw new FileNotFoundException("Did not fine a level.dat file in the specified save folder");
        }
        ICompoundTag tag = nbtHandler.read(levelDat);
        // NBT type id 10 is the compound tag, so a null root or a Data entry of any other type
        // leaves levelData null and ends in the IOException below.
        ICompoundTag levelData = tag != null && tag.contains("Data", 10) ? tag.getCompound("Data") : null;
        if (levelData == null) {
            throw new IOException("Detected invalid level.dat file");
        }
        return new LevelIO(levelData, worldFolder, readOnly, nbtHandler);
    }

    @Nullable
    public Level getLevel(LevelType type, @Nullable String identifier) {
        return levelLoader.getLevel(type, identifier);
    }

    @Nullable
    public Level getLevel(String identifier) {
        // The level type is inferred from the identifier alone, and both are then passed to the
        // loader.
        return levelLoader.getLevel(LevelType.getType(identifier), identifier);
    }

    public List<Level> getLevels() {
        return levelLoader.getLevels();
    }

    public Map<UUID, Player> getPlayers() {
        return playerLoader.getPlayers();
    }

    public void close() {
        levelLoader.close();
    }
}
