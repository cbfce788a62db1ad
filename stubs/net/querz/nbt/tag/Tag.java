// Stand-in for the Querz NBT library (not served by any reachable registry): only the members
// that QuerzNBTImpl calls. Binary NBT and SNBT are handed on to adventure-nbt in net.querz.nbt.io.
package net.querz.nbt.tag;

import java.util.Arrays;
import java.util.Objects;

/**
 * One tag: its NBT type id and its value. Tags are equal when their ids and values are.
 */
public abstract class Tag<T>
{
    private final byte id;
    private final T value;

    protected Tag(int id, T value)
    {
        this.id = (byte) id;
        this.value = value;
    }

    public byte getID()
    {
        return id;
    }

    public T getValue()
    {
        return value;
    }

    @Override
    public boolean equals(Object other)
    {
        return other instanceof Tag && id == ((Tag<?>) other).id && Objects.deepEquals(value, ((Tag<?>) other).value);
    }

    @Override
    public int hashCode()
    {
        return Arrays.deepHashCode(new Object[]{id, value});
    }

    @Override
    public String toString()
    {
        // Only the value is printed, while Querz's toString gives JSON with type and value.
        String text = Arrays.deepToString(new Object[]{value});
        return text.substring(1, text.length() - 1);
    }
}
