/*
 * Names the operations the loader needs on an NBT compound: typed put and get by key, presence and
 * type checks, nested compounds and lists, and removal. QuerzNBTImpl.CompoundWrapper implements
 * it, returning 0 from getTagType for a missing key and a detached empty compound from
 * getCompound.
 */
package net.melsanex.levelio.lib.nbt;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ICompoundTag extends ITag
{
    void put(String name, ITag value);

    void putByte(String name, byte value);

    void putShort(String name, short value);

    void putInt(String name, int value);

    void putLong(String name, long value);

    /**
     * UUIDs are stored as an int array. hasUUID tells whether getUUID will succeed, since
     * CompoundWrapper.getUUID throws on anything but four ints.
     */
    void putUUID(String name, UUID value);

    UUID getUUID(String name);

    boolean hasUUID(String name);

    void putFloat(String name, float value);

    void putDouble(String name, double value);

    void putString(String name, String value);

    void putByteArray(String name, byte[] value);

    void putIntArray(String name, int[] value);

    void putLongArray(String name, long[] value);

    void putBoolean(String name, boolean value);

    byte getTagType(String name);

    boolean contains(String name);

    boolean contains(String name, int tagType);

    byte getByte(String name);

    short getShort(String name);

    int getInt(String name);

    long getLong(String name);

    float getFloat(String name);

    double getDouble(String name);

    @NotNull String getString(String name);

    byte[] getByteArray(String name);

    int[] getIntArray(String name);

    long[] getLongArray(String name);

    @NotNull ICompoundTag getCompound(String name);

    /**
     * Null when the list is missing. QuerzNBTImpl ignores elementType.
     */
    @Nullable
    IListTag getList(String name, int elementType);

    boolean getBoolean(String name);

    void remove(String key);
}
