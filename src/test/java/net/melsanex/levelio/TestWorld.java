package net.melsanex.levelio;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

import net.kyori.adventure.nbt.BinaryTagIO;
import net.kyori.adventure.nbt.BinaryTagIO.Compression;
import net.kyori.adventure.nbt.TagStringIO;

/**
 * Writes world files the way the game writes them: gzip NBT files, and region files with the
 * 8 KiB header, sector-aligned chunks and the 5-byte length/compression prefix.
 */
public final class TestWorld {

    public static byte[] nbt(String snbt, Compression compression) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        BinaryTagIO.writer().write(TagStringIO.get().asCompound(snbt), out, compression);
        return out.toByteArray();
    }

    /**
     * Writes a gzip NBT file, creating its folders.
     */
    public static Path file(Path file, String snbt) throws IOException {
        Files.createDirectories(file.getParent());
        return Files.write(file, nbt(snbt, Compression.GZIP));
    }

    public static Path levelDat(Path world, String data) throws IOException {
        // level.dat must wrap its fields in Data, or LevelIO.create fails.
        return file(world.resolve("level.dat"), "{Data:" + data + "}");
    }

    /**
     * A chunk's stored form: its length (data plus the compression byte), the compression byte,
     * the data.
     */
    public static byte[] chunk(int compression, byte[] data) {
        // The length counts the compression byte. For example, 10 data bytes store 11, then 15
        // bytes in all.
        return ByteBuffer.allocate(data.length + 5).putInt(data.length + 1).put((byte) compression).put(data).array();
    }

    /**
     * Writes a region file holding each chunk at its header index, with index + 1000 as its
     * timestamp.
     */
    public static Path region(Path file, Map<Integer, byte[]> chunks) throws IOException {
        Files.createDirectories(file.getParent());
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        ByteBuffer header = ByteBuffer.allocate(8192);
        // Sectors 0 and 1 hold the location and timestamp tables, so chunk data starts at sector
        // 2.
        int sector = 2;
        for (Map.Entry<Integer, byte[]> chunk : chunks.entrySet()) {
            // This rounds up, so 4097 bytes take 2 sectors.
            int sectors = (chunk.getValue().length + 4095) / 4096;
            // The location entry holds the offset in the top three bytes and the sector count in
            // the low byte, so sector 2 with 1 sector is 0x201. Timestamps start at byte 4096.
            header.putInt(chunk.getKey() * 4, sector << 8 | sectors).putInt(4096 + chunk.getKey() * 4, chunk.getKey() + 1000);
            // Zero padding keeps the next chunk sector-aligned.
            body.write(Arrays.copyOf(chunk.getValue(), sectors * 4096));
            sector += sectors;
        }
        return Files.write(file, ByteBuffer.allocate(8192 + body.size()).put(header.array()).put(body.toByteArray()).array());
    }

    /**
     * An SNBT array: type B or L, each value with its suffix.
     */
    public static String array(char type, long... values) {
        // Any type other than B gets the L suffix.
        String suffix = type == 'B' ? "b" : "L";
        return Arrays.stream(values).mapToObj(v -> v + suffix).collect(Collectors.joining(",", "[" + type + ";", "]"));
    }
}
