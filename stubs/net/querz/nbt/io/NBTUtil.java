// Stand-in for the Querz NBT library (not served by any reachable registry): only the members
// that QuerzNBTImpl calls. Binary NBT and SNBT are handed on to adventure-nbt in net.querz.nbt.io.
package net.querz.nbt.io;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import net.kyori.adventure.nbt.BinaryTag;
import net.kyori.adventure.nbt.BinaryTagIO;
import net.kyori.adventure.nbt.BinaryTagType;
import net.kyori.adventure.nbt.BinaryTagTypes;
import net.kyori.adventure.nbt.ByteArrayBinaryTag;
import net.kyori.adventure.nbt.ByteBinaryTag;
import net.kyori.adventure.nbt.CompoundBinaryTag;
import net.kyori.adventure.nbt.DoubleBinaryTag;
import net.kyori.adventure.nbt.FloatBinaryTag;
import net.kyori.adventure.nbt.IntArrayBinaryTag;
import net.kyori.adventure.nbt.IntBinaryTag;
import net.kyori.adventure.nbt.ListBinaryTag;
import net.kyori.adventure.nbt.LongArrayBinaryTag;
import net.kyori.adventure.nbt.LongBinaryTag;
import net.kyori.adventure.nbt.ShortBinaryTag;
import net.kyori.adventure.nbt.StringBinaryTag;
import net.querz.nbt.tag.ByteArrayTag;
import net.querz.nbt.tag.ByteTag;
import net.querz.nbt.tag.CompoundTag;
import net.querz.nbt.tag.DoubleTag;
import net.querz.nbt.tag.FloatTag;
import net.querz.nbt.tag.IntArrayTag;
import net.querz.nbt.tag.IntTag;
import net.querz.nbt.tag.ListTag;
import net.querz.nbt.tag.LongArrayTag;
import net.querz.nbt.tag.LongTag;
import net.querz.nbt.tag.ShortTag;
import net.querz.nbt.tag.StringTag;
import net.querz.nbt.tag.Tag;

public class NBTUtil
{
    /**
     * adventure-nbt's tag types, indexed by NBT type id.
     */
    static final BinaryTagType<?>[] TYPES = {BinaryTagTypes.END, BinaryTagTypes.BYTE, BinaryTagTypes.SHORT,
        BinaryTagTypes.INT, BinaryTagTypes.LONG, BinaryTagTypes.FLOAT, BinaryTagTypes.DOUBLE, BinaryTagTypes.BYTE_ARRAY,
        BinaryTagTypes.STRING, BinaryTagTypes.LIST, BinaryTagTypes.COMPOUND, BinaryTagTypes.INT_ARRAY, BinaryTagTypes.LONG_ARRAY};

    /**
     * Reads a gzip-compressed or an uncompressed NBT file, told apart by the gzip magic bytes.
     */
    public static NamedTag read(File file) throws IOException
    {
        try (InputStream in = new BufferedInputStream(Files.newInputStream(file.toPath()))) {
            in.mark(2);
            boolean gzip = in.read() == 0x1f && in.read() == 0x8b;
            in.reset();
            return new NBTInputStream(gzip ? new GZIPInputStream(in) : in).readTag(512);
        }
    }

    /**
     * Writes the compound gzip-compressed, with an empty root name, as the game writes level.dat.
     */
    public static void write(CompoundTag tag, File file) throws IOException
    {
        BinaryTagIO.writer().write((CompoundBinaryTag) toAdventure(tag), file.toPath(), BinaryTagIO.Compression.GZIP);
    }

    /**
     * Querz's NBTUtil has no such method. Here both binary and SNBT reading end in this
     * conversion, which uses up one level of maxDepth for each list or compound it enters and
     * fails once the count drops below zero.
     */
    static Tag<?> fromAdventure(BinaryTag tag, int maxDepth) throws IOException
    {
        if (maxDepth < 0) {
            throw new IOException("NBT nests deeper than the allowed depth");
        }
        switch (tag.type().id()) {
            case 1: return new ByteTag(((ByteBinaryTag) tag).value());
            case 2: return new ShortTag(((ShortBinaryTag) tag).value());
            case 3: return new IntTag(((IntBinaryTag) tag).value());
            case 4: return new LongTag(((LongBinaryTag) tag).value());
            case 5: return new FloatTag(((FloatBinaryTag) tag).value());
            case 6: return new DoubleTag(((DoubleBinaryTag) tag).value());
            case 7: return new ByteArrayTag(((ByteArrayBinaryTag) tag).value());
            case 8: return new StringTag(((StringBinaryTag) tag).value());
            case 9:
                ListTag<Tag<?>> list = new ListTag<>();
                for (BinaryTag element : (ListBinaryTag) tag) {
                    list.add(fromAdventure(element, maxDepth - 1));
                }
                return list;
            case 10:
                CompoundTag compound = new CompoundTag();
                for (Map.Entry<String, ? extends BinaryTag> entry : (CompoundBinaryTag) tag) {
                    compound.put(entry.getKey(), fromAdventure(entry.getValue(), maxDepth - 1));
                }
                return compound;
            case 11: return new IntArrayTag(((IntArrayBinaryTag) tag).value());
            case 12: return new LongArrayTag(((LongArrayBinaryTag) tag).value());
            default: throw new IOException("Unknown tag type " + tag.type().id());
        }
    }

    static BinaryTag toAdventure(Tag<?> tag)
    {
        Object value = tag.getValue();
        switch (tag.getID()) {
            case 1: return ByteBinaryTag.byteBinaryTag((Byte) value);
            case 2: return ShortBinaryTag.shortBinaryTag((Short) value);
            case 3: return IntBinaryTag.intBinaryTag((Integer) value);
            case 4: return LongBinaryTag.longBinaryTag((Long) value);
            case 5: return FloatBinaryTag.floatBinaryTag((Float) value);
            case 6: return DoubleBinaryTag.doubleBinaryTag((Double) value);
            case 7: return ByteArrayBinaryTag.byteArrayBinaryTag((byte[]) value);
            case 8: return StringBinaryTag.stringBinaryTag((String) value);
            case 9:
                List<BinaryTag> elements = new ArrayList<>();
                for (Tag<?> element : ((ListTag<?>) tag).getValue()) {
                    elements.add(toAdventure(element));
                }
                return ListBinaryTag.from(elements);
            case 10:
                CompoundBinaryTag.Builder compound = CompoundBinaryTag.builder();
                ((CompoundTag) tag).getValue().forEach((key, element) -> compound.put(key, toAdventure(element)));
                return compound.build();
            case 11: return IntArrayBinaryTag.intArrayBinaryTag((int[]) value);
            default: return LongArrayBinaryTag.longArrayBinaryTag((long[]) value);
        }
    }
}
