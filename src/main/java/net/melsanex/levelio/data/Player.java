/*
 * Wraps one player's NBT compound with its UUID and reads position, spawn point and dimension from
 * that compound on every call, caching nothing. getDimension needs the SaveInfo so that a numeric
 * dimension id can be turned into a name through LevelType.
 */
package net.melsanex.levelio.data;

import java.util.UUID;

import net.melsanex.levelio.lib.BlockPos;
import net.melsanex.levelio.lib.Vec3;
import net.melsanex.levelio.lib.nbt.ICompoundTag;
import net.melsanex.levelio.lib.nbt.IListTag;
import net.melsanex.levelio.loader.LevelType;
import net.melsanex.levelio.loader.SaveInfo;

import org.jetbrains.annotations.Nullable;

public class Player
{
    public final UUID uuid;
    public final ICompoundTag playerData;

    public Player(UUID uuid, ICompoundTag playerData)
    {
        this.uuid = uuid;
        this.playerData = playerData;
    }

    /**
     * Returns null unless "Pos" is present with exactly three entries. QuerzNBTImpl's getList
     * ignores its type argument.
     */
    public @Nullable Vec3 getPos()
    {
        if (playerData.contains("Pos")) {
            // 6 is the NBT double tag id. ListWrapper.getDouble yields 0.0 for any entry that is
            // not a double, so a list of floats gives a zero vector.
            IListTag tag = playerData.getList("Pos", 6);

            if (tag.size() == 3) {
                return new Vec3(tag.getDouble(0), tag.getDouble(1), tag.getDouble(2));
            }
        }

        return null;
    }

    public @Nullable BlockPos getSpawnPos()
    {
        // All three keys must exist. A partial spawn point returns null rather than filling in
        // defaults.
        if (playerData.contains("SpawnX") && playerData.contains("SpawnY") && playerData.contains("SpawnZ")) {
            return new BlockPos(playerData.getInt("SpawnX"), playerData.getInt("SpawnY"), playerData.getInt("SpawnZ"));
        }
        return null;
    }

    public String getDimension(SaveInfo saveInfo)
    {
        // 3 is the NBT int tag id. Any other type, including 0 for a missing key, is read as a
        // string name.
        byte type = playerData.getTagType("Dimension");
        if (type == 3) { // numeric dimension id, mapped to a dimension name
            return LevelType.mapDimId(saveInfo, playerData.getInt("Dimension"));
        } else {
            return playerData.getString("Dimension");
        }
    }
}
