/*
 * Exercises the QuerzNBTImpl wrappers: SNBT parsing, reading and writing files and streams, each
 * compound getter and setter, list editing, the four-int UUID form, and what list getters give for
 * elements of another type.
 */
package net.melsanex.levelio.lib.nbt;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.kyori.adventure.nbt.BinaryTagIO.Compression;
import net.melsanex.levelio.TestWorld;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class QuerzNBTImplTest {

    private static final QuerzNBTImpl NBT = new QuerzNBTImpl();

    @TempDir
    Path dir;

    @Test
    void readsWritesAndParsesNbt() throws IOException {
        ICompoundTag tag = NBT.fromSNBT("{name:\"x\",list:[{a:1b},{a:2b}],nested:{ints:[I;1,2],longs:[L;3L],bytes:[B;4b],lists:[[1s],[2s]]},d:1.5d,l:5L}");
        // List getters take the element type id: 10 for compounds, 9 for lists of lists.
        assertEquals(2, tag.getList("list", 10).getCompound(1).getByte("a"));
        assertEquals(2, tag.getCompound("nested").getList("lists", 9).getList(1).getShort(0));
        Path file = dir.resolve("written.dat");
        NBT.write(tag, file);
        assertEquals(tag, NBT.read(file));
        // Reading accepts an uncompressed file as well as the one written above, and a bare stream
        // too.
        Path plain = Files.write(dir.resolve("plain.dat"), TestWorld.nbt("{a:1}", Compression.NONE));
        assertEquals(1, NBT.read(plain).getInt("a"));
        assertEquals(2, NBT.read(new ByteArrayInputStream(TestWorld.nbt("{a:2}", Compression.NONE))).getInt("a"));
    }

    @Test
    void compoundAndListWrappersPutGetAndRemove() throws IOException {
        ICompoundTag tag = NBT.emptyCompound();
        tag.putByte("b", (byte) 1);
        tag.putShort("s", (short) 2);
        tag.putInt("i", 3);
        tag.putLong("l", 4L);
        tag.putFloat("f", 5.5f);
        tag.putDouble("d", 6.5);
        tag.putString("t", "text");
        tag.putByteArray("ba", new byte[]{7});
        tag.putIntArray("ia", new int[]{8});
        tag.putLongArray("la", new long[]{9L});
        tag.putBoolean("z", true);
        ICompoundTag inner = NBT.emptyCompound();
        inner.putInt("v", 10);
        IListTag list = NBT.fromSNBT("{l:[{v:1}]}").getList("l", 10);
        // The inner compound becomes the list's second element, so getCompound(1) below reads v =
        // 10.
        list.add(inner);
        tag.put("list", list);
        tag.put("inner", inner);

        assertEquals(List.of(1, 2, 3, 4L), List.of((int) tag.getByte("b"), (int) tag.getShort("s"), tag.getInt("i"), tag.getLong("l")));
        assertEquals(5.5f, tag.getFloat("f"));
        assertEquals(6.5, tag.getDouble("d"));
        assertEquals("text", tag.getString("t"));
        assertArrayEquals(new byte[]{7}, tag.getByteArray("ba"));
        assertArrayEquals(new int[]{8}, tag.getIntArray("ia"));
        assertArrayEquals(new long[]{9L}, tag.getLongArray("la"));
        assertTrue(tag.getBoolean("z"));
        // Type id 3 is int, so the key must hold an int to match.
        assertTrue(tag.contains("i", 3));
        assertEquals(10, tag.getCompound("inner").getInt("v"));
        assertEquals(10, tag.getList("list", 10).getCompound(1).getInt("v"));
        // The tag is expected to see edits made through list after put: set then remove leave one
        // element.
        list.set(0, inner);
        list.remove(1);
        assertEquals(1, tag.getList("list", 10).size());
        tag.remove("i");
        assertFalse(tag.contains("i"));
        // A removed or absent key reports type 0, and a missing list comes back null rather than
        // empty.
        assertEquals(0, tag.getTagType("i"));
        assertNull(tag.getList("missing", 10));
    }

    @Test
    void uuidsAreFourIntsAndAMissingOneRaises() {
        ICompoundTag tag = NBT.emptyCompound();
        // Most bits split into ints 1 and -1 (0xFFFFFFFF), least bits -2 into -1 and -2, giving
        // [1, -1, -1, -2].
        UUID uuid = new UUID(0x00000001FFFFFFFFL, -2L);
        tag.putUUID("id", uuid);
        assertArrayEquals(new int[]{1, -1, -1, -2}, tag.getIntArray("id"));
        assertEquals(uuid, tag.getUUID("id"));
        assertTrue(tag.hasUUID("id"));
        assertFalse(tag.hasUUID("other"));
        // A key without a UUID raises IllegalArgumentException instead of returning null.
        assertThrows(IllegalArgumentException.class, () -> tag.getUUID("other"));
    }

    @Test
    void listGettersGiveEmptyValuesForAnotherType() throws IOException {
        // Type 8 is string; reading the string element as any other type gives zero, an empty
        // array or compound, or null for a list.
        IListTag list = NBT.fromSNBT("{l:[\"a\"]}").getList("l", 8);
        assertEquals("a", list.getString(0));
        assertEquals(0, list.getInt(0));
        assertEquals(0.0, list.getDouble(0));
        assertEquals(0, list.getIntArray(0).length);
        assertFalse(list.getCompound(0).contains("a"));
        assertNull(list.getList(0));
    }
}
