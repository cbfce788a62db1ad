// Stand-in for the Querz NBT library (not served by any reachable registry): only the members
// that QuerzNBTImpl calls. Binary NBT and SNBT are handed on to adventure-nbt in net.querz.nbt.io.
package net.querz.nbt.tag;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Named tags in insertion order. A missing key (or one of another kind) reads as null for a tag,
 * 0 or false for a number, "" for a string and an empty array for an array.
 */
public class CompoundTag extends Tag<Map<String, Tag<?>>>
{
    public CompoundTag()
    {
        super(10, new LinkedHashMap<>());
    }

    public Tag<?> put(String key, Tag<?> tag)
    {
        return getValue().put(key, tag);
    }

    public void putByte(String key, byte value)
    {
        put(key, new ByteTag(value));
    }

    public void putShort(String key, short value)
    {
        put(key, new ShortTag(value));
    }

    public void putInt(String key, int value)
    {
        put(key, new IntTag(value));
    }

    public void putLong(String key, long value)
    {
        put(key, new LongTag(value));
    }

    public void putFloat(String key, float value)
    {
        put(key, new FloatTag(value));
    }

    public void putDouble(String key, double value)
    {
        put(key, new DoubleTag(value));
    }

    public void putString(String key, String value)
    {
        put(key, new StringTag(value));
    }

    public void putByteArray(String key, byte[] value)
    {
        put(key, new ByteArrayTag(value));
    }

    public void putIntArray(String key, int[] value)
    {
        put(key, new IntArrayTag(value));
    }

    public void putLongArray(String key, long[] value)
    {
        put(key, new LongArrayTag(value));
    }

    public void putBoolean(String key, boolean value)
    {
        putByte(key, (byte) (value ? 1 : 0));
    }

    public Tag<?> get(String key)
    {
        return getValue().get(key);
    }

    public boolean containsKey(String key)
    {
        return getValue().containsKey(key);
    }

    public Tag<?> remove(String key)
    {
        return getValue().remove(key);
    }

    public CompoundTag getCompoundTag(String key)
    {
        return get(key) instanceof CompoundTag ? (CompoundTag) get(key) : null;
    }

    public ListTag<?> getListTag(String key)
    {
        return get(key) instanceof ListTag ? (ListTag<?>) get(key) : null;
    }

    /**
     * A tag of another kind gives the default here, as getCompoundTag and getListTag give null.
     * Any number kind serves every numeric getter, so an IntTag of 300 read by getByte gives 44.
     * Querz's typed getters cast the tag instead, and throw ClassCastException on a mismatch.
     */
    private <V> V value(String key, Class<V> type, V absent)
    {
        Tag<?> tag = get(key);
        return tag != null && type.isInstance(tag.getValue()) ? type.cast(tag.getValue()) : absent;
    }

    public byte getByte(String key)
    {
        return value(key, Number.class, 0).byteValue();
    }

    public short getShort(String key)
    {
        return value(key, Number.class, 0).shortValue();
    }

    public int getInt(String key)
    {
        return value(key, Number.class, 0).intValue();
    }

    public long getLong(String key)
    {
        return value(key, Number.class, 0).longValue();
    }

    public float getFloat(String key)
    {
        return value(key, Number.class, 0).floatValue();
    }

    public double getDouble(String key)
    {
        return value(key, Number.class, 0).doubleValue();
    }

    public boolean getBoolean(String key)
    {
        return getByte(key) != 0;
    }

    public String getString(String key)
    {
        return value(key, String.class, "");
    }

    public byte[] getByteArray(String key)
    {
        return value(key, byte[].class, new byte[0]);
    }

    public int[] getIntArray(String key)
    {
        return value(key, int[].class, new int[0]);
    }

    public long[] getLongArray(String key)
    {
        return value(key, long[].class, new long[0]);
    }
}
