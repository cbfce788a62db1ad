/*
 * Index-based view of an NBT list. In ListWrapper, each typed getter returns a zero, empty or null
 * value when the entry holds another type.
 */
package net.melsanex.levelio.lib.nbt;

import org.jetbrains.annotations.Nullable;

public interface IListTag extends ITag
{
    void remove(int index);

    boolean isEmpty();

    ICompoundTag getCompound(int index);

    @Nullable
    IListTag getList(int index);

    short getShort(int index);

    int getInt(int index);

    int[] getIntArray(int index);

    long[] getLongArray(int index);

    double getDouble(int index);

    float getFloat(int index);

    String getString(int index);

    int size();

    void set(int index, ITag tag);

    void add(ITag tag);
}
