/*
 * Adapts the Querz NBT library to NBTHandler, ICompoundTag and IListTag. Each read parses with the
 * library and wraps the root only when it is a CompoundTag, returning null otherwise.
 * CompoundWrapper and ListWrapper hold the library tag itself, so every put, set, add or remove
 * changes that tag, and unwrap exposes it. ListWrapper getters and getCompound fall back to
 * defaults instead of failing. write and put need tags from this implementation, because they cast
 * to the Querz types.
 */
package net.melsanex.levelio.lib.nbt;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.UUID;

import net.covers1624.quack.util.SneakyUtils;
import net.querz.nbt.io.NBTInputStream;
import net.querz.nbt.io.NBTUtil;
import net.querz.nbt.io.SNBTUtil;
import net.querz.nbt.tag.CompoundTag;
import net.querz.nbt.tag.DoubleTag;
import net.querz.nbt.tag.FloatTag;
import net.querz.nbt.tag.IntArrayTag;
import net.querz.nbt.tag.IntTag;
import net.querz.nbt.tag.ListTag;
import net.querz.nbt.tag.LongArrayTag;
import net.querz.nbt.tag.ShortTag;
import net.querz.nbt.tag.StringTag;
import net.querz.nbt.tag.Tag;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class QuerzNBTImpl implements NBTHandler
{
    @Override
    public @Nullable ICompoundTag read(Path path) throws IOException
    {
        Tag<?> tag = NBTUtil.read(path.toFile()).getTag();
        return tag instanceof CompoundTag ? new CompoundWrapper((CompoundTag) tag) : null;
    }

    @Override
    public @Nullable ICompoundTag read(InputStream is) throws IOException
    {
        // 512 is passed as the maximum nesting depth the stream reader accepts.
        Tag<?> tag = new NBTInputStream(is).readTag(512).getTag();
        return tag instanceof CompoundTag ? new CompoundWrapper((CompoundTag) tag) : null;
    }

    @Override
    public @Nullable ICompoundTag fromSNBT(String snbt) throws IOException
    {
        Tag<?> tag = SNBTUtil.fromSNBT(snbt, false);
        return tag instanceof CompoundTag ? new CompoundWrapper((CompoundTag) tag) : null;
    }

    @Override
    public void write(ICompoundTag tag, Path path) throws IOException
    {
        // The cast means only a CompoundWrapper can be written; any other ICompoundTag fails with
        // ClassCastException.
        NBTUtil.write(((CompoundWrapper) tag).tag, path.toFile());
    }

    @Override
    public ICompoundTag emptyCompound()
    {
        // The new compound is backed by a fresh CompoundTag, ready to fill with put calls and pass
        // to write.
        return new CompoundWrapper(new CompoundTag());
    }

    /**
     * Delegates each call to the wrapped CompoundTag. Two wrappers over the same tag, or a wrapper
     * and its raw tag, compare equal and share a hash code.
     */
    public static class CompoundWrapper implements ICompoundTag
    {
        private final CompoundTag tag;

        public CompoundWrapper(CompoundTag tag)
        {
            this.tag = tag;
        }

        @Override
        public void put(String name, ITag value)
        {
            // The cast requires value.unwrap() to return a Querz Tag, so the value must come from
            // this implementation's wrappers.
            tag.put(name, (Tag<?>) value.unwrap());
        }

        @Override
        public void putByte(String name, byte value)
        {
            tag.putByte(name, value);
        }

        @Override
        public void putShort(String name, short value)
        {
            tag.putShort(name, value);
        }

        @Override
        public void putInt(String name, int value)
        {
            tag.putInt(name, value);
        }

        @Override
        public void putLong(String name, long value)
        {
            tag.putLong(name, value);
        }

        @Override
        public void putUUID(String name, UUID value)
        {
            // A UUID is stored as four ints, most significant first: the high half of the most
            // significant bits, then its low half, then the same for the least significant bits.
            tag.putIntArray(name, uuidToIntArray(value));
        }

        private static int[] uuidToIntArray(UUID uuid)
        {
            final long most = uuid.getMostSignificantBits();
            final long least = uuid.getLeastSignificantBits();
            return leastMostToIntArray(most, least);
        }

        private static int[] leastMostToIntArray(long most, long least)
        {
            // E.g. most = 0x0000000100000002 puts 1 and 2 in the first two slots.
            return new int[]{(int) (most >> 32), (int) most, (int) (least >> 32), (int) least};
        }

        private static UUID uuidFromIntArray(int[] uuidInts)
        {
            // The low ints are masked with 0xFFFFFFFFL so a negative int does not sign-extend over
            // the high half. Without the mask, ints[1] = -1 would set all 64 bits and erase
            // ints[0].
            return new UUID((long) uuidInts[0] << 32 | (uuidInts[1] & 0xFFFFFFFFL), (long) uuidInts[2] << 32 | (uuidInts[3] & 0xFFFFFFFFL));
        }

        @Override
        public UUID getUUID(String name)
        {
            int[] ints = tag.getIntArray(name);
            if (ints != null && ints.length == 4) {
                return uuidFromIntArray(ints);
            } else {
                throw new IllegalArgumentException("Invalid UUID tag, Expected int array of length 4, found " + ints);
            }
        }

        @Override
        public boolean hasUUID(String name)
        {
            int[] ints = tag.getIntArray(name);
            return ints != null && ints.length == 4;
        }

        @Override
        public void putFloat(String name, float value)
        {
            tag.putFloat(name, value);
        }

        @Override
        public void putDouble(String name, double value)
        {
            tag.putDouble(name, value);
        }

        @Override
        public void putString(String name, String value)
        {
            tag.putString(name, value);
        }

        @Override
        public void putByteArray(String name, byte[] value)
        {
            tag.putByteArray(name, value);
        }

        @Override
        public void putIntArray(String name, int[] value)
        {
            tag.putIntArray(name, value);
        }

        @Override
        public void putLongArray(String name, long[] value)
        {
            tag.putLongArray(name, value);
        }

        @Override
        public void putBoolean(String name, boolean value)
        {
            tag.putBoolean(name, value);
        }

        @Override
        public byte getTagType(String name)
        {
            Tag<?> tag = this.tag.get(name);
            // A missing key yields 0, the NBT end tag id.
            return tag == null ? 0 : tag.getID();
        }

        @Override
        public boolean contains(String name)
        {
            return tag.containsKey(name);
        }

        @Override
        public boolean contains(String name, int tagType)
        {
            Tag<?> tag = this.tag.get(name);
            // The ids must match exactly, so an int stored under the name fails a check for a long
            // or double.
            return tag != null && (tag.getID() == tagType);
        }

        @Override
        public byte getByte(String name)
        {
            return tag.getByte(name);
        }

        @Override
        public short getShort(String name)
        {
            return tag.getShort(name);
        }

        @Override
        public int getInt(String name)
        {
            return tag.getInt(name);
        }

        @Override
        public long getLong(String name)
        {
            return tag.getLong(name);
        }

        @Override
        public float getFloat(String name)
        {
            return tag.getFloat(name);
        }

        @Override
        public double getDouble(String name)
        {
            return tag.getDouble(name);
        }

        @Override
        public @NotNull String getString(String name)
        {
            return this.tag.getString(name);
        }

        @Override
        public byte[] getByteArray(String name)
        {
            return tag.getByteArray(name);
        }

        @Override
        public int[] getIntArray(String name)
        {
            return tag.getIntArray(name);
        }

        @Override
        public long[] getLongArray(String name)
        {
            return tag.getLongArray(name);
        }

        @Override
        public @NotNull ICompoundTag getCompound(String name)
        {
            // A missing key yields a new empty compound that is not attached to this one, so
            // writes to it are not stored here.
            CompoundTag tag = this.tag.getCompoundTag(name);
            return new CompoundWrapper(tag == null ? new CompoundTag() : tag);
        }

        @Override
        public IListTag getList(String name, int elementType)
        {
            // elementType is ignored, so a list of any element type is returned.
            ListTag<?> list = this.tag.getListTag(name);
            // Returns null for a missing list; Player.getPos guards against this by calling
            // contains first.
            return list == null ? null : new ListWrapper(list);
        }

        @Override
        public boolean getBoolean(String name)
        {
            return tag.getBoolean(name);
        }

        @Override
        public void remove(String name)
        {
            this.tag.remove(name);
        }

        @Override
        public CompoundTag unwrap()
        {
            // Returns the live CompoundTag held by this wrapper, so changes made through it show
            // in this wrapper.
            return tag;
        }

        @Override
        public int hashCode()
        {
            return tag.hashCode();
        }

        @Override
        public boolean equals(Object obj)
        {
            // Accepting both a raw CompoundTag and another wrapper lets a wrapper compare by
            // content with either form. Anything else falls back to identity.
            if (obj instanceof CompoundTag) {
                return tag.equals(obj);
            } else if (obj instanceof CompoundWrapper) {
                return tag.equals(((CompoundWrapper) obj).tag);
            }
            return super.equals(obj);
        }
    }

    /**
     * Wraps a library ListTag of any element type. Typed getters check the entry's class and, when
     * it differs, return 0, 0.0, an empty array, an empty string, an empty detached compound or
     * null. No numeric conversion is done, so an int entry read with getDouble gives 0.0.
     */
    public static class ListWrapper implements IListTag
    {
        private final ListTag<?> tag;

        public ListWrapper(ListTag<?> tag)
        {
            this.tag = tag;
        }

        @Override
        public void remove(int index)
        {
            tag.remove(index);
        }

        @Override
        public boolean isEmpty()
        {
            return tag.size() == 0;
        }

        @Override
        public ICompoundTag getCompound(int index)
        {
            Object obj = tag.get(index);
            if (obj instanceof CompoundTag) {
                return new CompoundWrapper((CompoundTag) obj);
            }
            // This fallback compound is not added to the list, so changes to it are lost.
            return new CompoundWrapper(new CompoundTag());
        }

        @Override
        public @Nullable IListTag getList(int index)
        {
            Object obj = tag.get(index);
            // Nested lists are wrapped fresh on each call. The wrapper shares the inner ListTag,
            // so edits through it reach this list.
            if (obj instanceof ListTag) {
                return new ListWrapper((ListTag<?>) obj);
            }
            return null;
        }

        @Override
        public short getShort(int index)
        {
            Tag<?> t = tag.get(index);
            return t instanceof ShortTag ? ((ShortTag) t).asShort() : 0;
        }

        @Override
        public int getInt(int index)
        {
            Tag<?> t = tag.get(index);
            return t instanceof IntTag ? ((IntTag) t).asInt() : 0;
        }

        @Override
        public int[] getIntArray(int index)
        {
            Tag<?> t = tag.get(index);
            return t instanceof IntArrayTag ? ((IntArrayTag) t).getValue() : new int[0];
        }

        @Override
        public long[] getLongArray(int index)
        {
            Tag<?> t = tag.get(index);
            return t instanceof LongArrayTag ? ((LongArrayTag) t).getValue() : new long[0];
        }

        @Override
        public double getDouble(int index)
        {
            Tag<?> t = tag.get(index);
            return t instanceof DoubleTag ? ((DoubleTag) t).asDouble() : 0.0D;
        }

        @Override
        public float getFloat(int index)
        {
            Tag<?> t = tag.get(index);
            return t instanceof FloatTag ? ((FloatTag) t).asFloat() : 0.0f;
        }

        @Override
        public String getString(int index)
        {
            Tag<?> t = tag.get(index);
            return t instanceof StringTag ? ((StringTag) t).getValue() : "";
        }

        @Override
        public int size()
        {
            return tag.size();
        }

        /**
         * The raw ListTag cast drops the wildcard type so any wrapped tag can be passed; the
         * element must still unwrap to a Querz Tag.
         */
        @Override
        public void set(int index, ITag tag)
        {
            //noinspection unchecked
            ((ListTag) this.tag).set(index, (Tag) SneakyUtils.unsafeCast(tag.unwrap()));
        }

        /**
         * As in set, the raw cast admits any element type at compile time.
         */
        @Override
        public void add(ITag tag)
        {
            //noinspection unchecked
            ((ListTag) this.tag).add((Tag) SneakyUtils.unsafeCast(tag.unwrap()));
        }

        @Override
        public ListTag<?> unwrap()
        {
            return tag;
        }
    }
}
