/*
 * Reads the header of a region (.mca) file and serves chunk data from it through one FileChannel.
 * The constructor reads two 4096-byte tables from the start of the file: 1024 location ints, then
 * 1024 timestamp ints, big-endian by ByteBuffer default. The other methods index these tables by a
 * chunk's slot in the region and read whole 4096-byte sectors for chunk payloads.
 */
package net.melsanex.levelio.lib;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MCAFile
{
    private static final Logger LOGGER = LoggerFactory.getLogger(MCAFile.class);

    public final FileChannel dataChannel;
    public final ByteBuffer posBuffer;
    public final IntBuffer chunkPositions;
    public final ByteBuffer timeBuffer;
    public final IntBuffer timeStamps;

    public MCAFile(Path file, boolean readOnly) throws IOException
    {
        if (Files.size(file) < 8192) {
            throw new IllegalArgumentException("mca file size must be at least 4kiB, is this region corrupt? " + file);
        }

        if (readOnly) {
            dataChannel = FileChannel.open(file, StandardOpenOption.READ);
        } else {
            dataChannel = FileChannel.open(file, StandardOpenOption.READ, StandardOpenOption.WRITE);
        }

        posBuffer = ByteBuffer.allocate(4096);
        timeBuffer = ByteBuffer.allocate(4096);

        // The two reads run back to back from channel position 0, so the location table must be
        // read before the timestamps.
        dataChannel.read(posBuffer);
        posBuffer.flip();
        chunkPositions = posBuffer.asIntBuffer();

        dataChannel.read(timeBuffer);
        timeBuffer.flip();
        timeStamps = timeBuffer.asIntBuffer();
    }

    public Map<ChunkPos, Long> getPopulatedChunks(ChunkPos regionPos)
    {
        Map<ChunkPos, Long> map = new HashMap<>();
        for (int index = 0; index < 1024; index++) {
            int data = chunkPositions.get(index);
            if (data == 0) continue;

            // A slot index is z*32 + x within the region; e.g. index 33 in region (1, -1) gives x
            // = 1 + 32 = 33 and z = 1 - 32 = -31.
            int x = (index & 31) + (regionPos.x << 5);
            int z = (index >> 5) + (regionPos.z << 5);
            long timestamp = timeStamps.get(index);

            map.put(new ChunkPos(x, z), timestamp);
        }
        return map;
    }

    public boolean hasChunk(ChunkPos pos)
    {
        int index = pos.getRegionChunkIndex();

        // The upper 24 bits are the sector offset and the low 8 bits the sector count. An offset
        // of 0 is treated as no chunk.
        int chunkDataPos = chunkPositions.get(index) >>> 8;
        return chunkDataPos > 0;
    }

    public int getChunkModifiedTime(ChunkPos pos)
    {
        int index = pos.getRegionChunkIndex();
        return timeStamps.get(index);
    }

    public ByteBuffer getChunkBuffer(ChunkPos pos) throws IOException
    {
        int index = pos.getRegionChunkIndex();

        int chunkDataPos = chunkPositions.get(index) >>> 8;
        int chunkDataLen = chunkPositions.get(index) & 0xFF;

        // E.g. entry 0x00000201 means offset 2 and count 1, so 4096 bytes are read from byte 8192.
        // The flip leaves the limit at the bytes actually read.
        ByteBuffer buffer = ByteBuffer.allocate(4096 * chunkDataLen);
        dataChannel.read(buffer, 4096L * chunkDataPos);
        buffer.flip();
        return buffer;
    }

    public void close()
    {
        try {
            dataChannel.close();
        } catch (IOException e) {
            LOGGER.error("An error occurred while closing mca file", e);
        }
    }
}
