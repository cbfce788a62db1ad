/*
 * Wraps one entity's NBT compound without reading any of its fields.
 */
package net.melsanex.levelio.data;

import net.melsanex.levelio.lib.nbt.ICompoundTag;

public class Entity {
    public final ICompoundTag data;
    public Entity(ICompoundTag data) {
        this.data = data;
    }

}
