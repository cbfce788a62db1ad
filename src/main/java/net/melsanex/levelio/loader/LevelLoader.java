/*
 * Scans a world folder for dimension data and opens a Level for each dimension it finds. The
 * constructor registers the overworld from the world folder's own region folder, then numbered DIM
 * folders, then each dimensions/<modid>/<name> folder that has a region folder. Each one goes
 * through addDimension, which rejects duplicates and stores the Level keyed by its LevelInfo.
 * getLevel and getLevels read that map afterwards, and close closes every stored Level.
 */
package net.melsanex.levelio.loader;

import com.google.common.collect.ImmutableList;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.melsanex.levelio.LevelIO;
import net.melsanex.levelio.Utils;
import net.melsanex.levelio.data.Level;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LevelLoader {

    private static final Logger LOGGER = LoggerFactory.getLogger(LevelLoader.class);
    /**
     * Passed to every Level.create call, so all levels share the same mode.
     */
    private final boolean readOnly;
    private Map<LevelInfo, Level> levelMap = new HashMap<>();
    /**
     * Types registered so far; also lets getLevel return early for types never loaded.
     */
    private Set<LevelType> loadedTypes = new HashSet<>();

    public LevelLoader(LevelIO levelIO, Path worldFolder, boolean readOnly) {
        this.readOnly = readOnly;
        if (Files.exists(worldFolder.resolve("region"))) {
            // The overworld lives directly in the world folder. It is named "minecraft:overworld"
            // on saves with namespaced dimension names and "0" otherwise.
            addDimension(levelIO, worldFolder, LevelType.OVERWORLD, levelIO.saveInfo.hasDimNames() ? "minecraft:overworld" : "0");
        } else {
            LOGGER.warn("Could not locate region folder in specified world folder! Is there no overworld in this save???");
        }
        /* Load other dimensions */
        List<Path> folders = Utils.getFilesInFolder(worldFolder, dir -> Files.isDirectory(dir));
        for (Path folder : folders) {
            String name = folder.getFileName().toString();
            if (name.startsWith("DIM")) {
                try {
                    // The text after the DIM prefix is the numeric id, e.g. DIM-1 gives -1, which
                    // maps to THE_NETHER; a name like DIM or DIMx fails to parse and is only
                    // logged.
                    int id = Integer.parseInt(name.substring(3));
                    addDimension(levelIO, folder, LevelType.fromDimId(id), LevelType.mapDimId(levelIO.saveInfo, id));
                } catch (NumberFormatException e) {
                    LOGGER.error("Failed to get dimension id from {}", name, e);
                }
            }
            if (name.equals("dimensions")) {
                List<Path> modFolders = Utils.getFilesInFolder(folder, dir -> Files.isDirectory(dir));
                for (Path modFolder : modFolders) {
                    String modid = modFolder.getFileName().toString();
                    List<Path> modDims = Utils.getFilesInFolder(modFolder, dir -> Files.isDirectory(dir));
                    for (Path modDim : modDims) {
                        String dimName = modDim.getFileName().toString();
                        if (!Files.exists(modDim.resolve("region"))) {
                            LOGGER.warn("Found possible mod dimension with no region folder {}:{}", modid, dimName);
                            continue;
                        }
                        // Every folder here becomes CUSTOM, even one named like a vanilla
                        // dimension, with identifier modid:name, e.g. dimensions/foo/bar gives
                        // foo:bar.
                        addDimension(levelIO, modDim, LevelType.CUSTOM, modid + ":" + dimName);
                    }
                }
            }
        }
    }

    private void addDimension(LevelIO levelIO, Path path, LevelType type, String identifier) {
        // Each vanilla type may appear only once, so a DIM0 folder next to the root region folder
        // throws here. CUSTOM entries are told apart by the LevelInfo check below instead.
        if (type != LevelType.CUSTOM && loadedTypes.contains(type))
            throw new IllegalStateException("Found duplicate vanilla dimension of type " + type);
        loadedTypes.add(type);
        LevelInfo levelInfo = new LevelInfo(type, identifier, path);
        if (levelMap.containsKey(levelInfo))
            throw new IllegalStateException("Found duplicate dimension " + levelInfo);
        levelMap.put(levelInfo, Level.create(levelIO, levelInfo, readOnly));
    }

    /**
     * Fetches a specific dimension.
     * For vanilla dimensions, the identifier argument may be null
     * Custom dimensions must be fetched by their identifier
     *
     * @param type       the Level dimension type
     * @param identifier the level identifier if the Dimtype is custom
     * @return the found level, may be null if it doesn't exist
     */
    @Nullable
    public Level getLevel(LevelType type, @Nullable String identifier) {
        // Checked first so a type that was never found returns null without scanning.
        if (!loadedTypes.contains(type))
            return null;
        if (type == LevelType.CUSTOM && identifier == null)
            return null;
        for (LevelInfo levelInfo : levelMap.keySet()) {
            if (levelInfo.type != type)
                continue;
            // A vanilla type is unique, so its first match is returned whatever identifier was
            // passed.
            if (type != LevelType.CUSTOM)
                return levelMap.get(levelInfo);
            if (levelInfo.identifier.equals(identifier))
                return levelMap.get(levelInfo);
        }
        return null;
    }

    /**
     * @return all of the levels found inside of the level folder
     */
    public List<Level> getLevels() {
        // Returns a snapshot; later changes to the map are not reflected.
        return ImmutableList.copyOf(this.levelMap.values());
    }

    /**
     * Closes all loaded levels.
     */
    public void close() {
        levelMap.values().forEach(Level::close);
    }
}
