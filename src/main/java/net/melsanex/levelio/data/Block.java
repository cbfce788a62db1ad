/*
 * Represents one block as an optional NBT state compound plus a legacy numeric id and meta, which
 * are kept only when BlockIdConverter has no mapping for that id and meta pair.
 */
package net.melsanex.levelio.data;

import net.melsanex.levelio.lib.BlockIdConverter;
import net.melsanex.levelio.lib.nbt.ICompoundTag;

import org.jetbrains.annotations.Nullable;

public class Block {
    @Nullable
    public ICompoundTag blockData;

    /**
     * Both stay -1 whenever the state compound came from a converter mapping or was passed in
     * directly.
     */
    public int legacyId = -1;
    public int legacyMeta = -1;

    public Block(ICompoundTag blockData) {
        this.blockData = blockData;
    }

    public Block(int blockId, int blockMeta) {
        blockData = BlockIdConverter.dataFromId(blockId, blockMeta);
        if(!BlockIdConverter.hasMapping(blockId, blockMeta)) {
            legacyId = blockId;
            legacyMeta = blockMeta;
        }
    }

    public boolean isAir() {
        // getName never returns null, reporting a null compound as unknown and an empty Name as
        // air; an unmapped legacy id 0 also counts as air.
        return getName().equals("minecraft:air") || legacyId == 0;
    }

    public String getName() {
        if (blockData == null) {
            return "<unknown>:<unknown>";
        }
        String name = blockData.getString("Name");
        // An empty Name is reported as air.
        return name.isEmpty() ? "minecraft:air" : name;
    }

    public static Block newAirBlock() {
        return new Block(0, 0);
    }

    @Override
    public String toString() {
        return "Block{" +
               "blockData=" + blockData +
               ", legacyId=" + legacyId +
               ", legacyMeta=" + legacyMeta +
               '}';
    }
}
