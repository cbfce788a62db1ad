/*
 * Opens a world folder through LevelIO and prints the save name and spawn, then each level with
 * its region count and the UUIDs of its players, then each player's dimension, position and spawn
 * point. Given a dimension identifier and block coordinates as well, it finds that level's chunk
 * and prints the block there, the column's top block, any tile data and the chunk's entity count.
 */
package net.melsanex.levelio.example;

import java.io.IOException;
import java.nio.file.Paths;

import net.melsanex.levelio.LevelIO;
import net.melsanex.levelio.data.Chunk;
import net.melsanex.levelio.data.Level;
import net.melsanex.levelio.data.Player;
import net.melsanex.levelio.lib.BlockPos;
import net.melsanex.levelio.lib.Vec3;
import net.melsanex.levelio.lib.nbt.ICompoundTag;
import net.melsanex.levelio.lib.nbt.QuerzNBTImpl;

/**
 * A caller's part: opens a world folder and prints what the library finds in it.
 * Arguments: <world folder> [<dimension identifier> <x> <y> <z>]
 */
public class LevelIOExample {

    public static void main(String[] args) throws IOException {
        // Only one or five arguments are accepted; anything else prints the usage and exits with
        // status 2 before any file is opened.
        if (args.length != 1 && args.length != 5) {
            System.err.println("Usage: <world folder> [<dimension identifier> <x> <y> <z>]");
            System.exit(2);
        }
        LevelIO levelIO = LevelIO.create(Paths.get(args[0]), true, new QuerzNBTImpl());
        System.out.println("Save name: " + levelIO.saveInfo.getSaveName());
        System.out.println("World spawn: " + levelIO.saveInfo.getWorldSpawn());
        for (Level level : levelIO.getLevels()) {
            System.out.println("Level " + level.levelInfo.identifier + " (" + level.levelInfo.type + "): "
                + level.getRegions().size() + " regions, players " + level.getPlayers().stream().map(p -> p.uuid).toList());
        }
        for (Player player : levelIO.getPlayers().values()) {
            Vec3 pos = player.getPos();
            // A player may have no position, so a null Vec3 prints as unknown instead of throwing.
            System.out.println("Player " + player.uuid + " in " + player.getDimension(levelIO.saveInfo) + " at "
                + (pos == null ? "unknown" : pos.x + ", " + pos.y + ", " + pos.z) + ", spawn point " + player.getSpawnPos());
        }
        if (args.length == 5) {
            Level level = levelIO.getLevel(args[1]);
            BlockPos pos = new BlockPos(Integer.parseInt(args[2]), Integer.parseInt(args[3]), Integer.parseInt(args[4]));
            // An unknown identifier gives a null level, which falls into the same no-chunk message
            // as a chunk that is absent.
            Chunk chunk = level == null ? null : level.getChunk(pos);
            if (chunk == null) {
                System.out.println("No chunk at " + pos + " in " + args[1]);
            } else {
                System.out.println("Block at " + pos + ": " + level.getBlock(pos).getName());
                BlockPos top = level.getTopBlock(pos);
                System.out.println("Top block: " + (top == null ? "none" : top + " " + level.getBlock(top).getName()));
                ICompoundTag tile = chunk.getTileData(pos);
                System.out.println("Tile data: " + (tile == null ? "none" : tile.unwrap()));
                System.out.println("Entities in chunk: " + chunk.entities.size());
            }
        }
        levelIO.close();
    }
}
