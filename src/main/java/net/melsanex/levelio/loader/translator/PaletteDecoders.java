/*
 * Unpacks a section's long array into 4096 palette indices, using one of two packings: whole
 * entries inside each long, or entries allowed to cross long boundaries.
 */
package net.melsanex.levelio.loader.translator;

public class PaletteDecoders
{
    public static int[] decode116(long[] blocks, int paletteSize)
    {
        // The size of each palette entry in bits
        // Minimum 4
        int bitsPerIndex = Math.max(4, 32 - Integer.numberOfLeadingZeros(paletteSize - 1));

        // The number of palette entries which fit into a Long.
        int indicesPerLong = Math.floorDiv(64, bitsPerIndex);

        // A bitmask to cut out the required index
        int mask = (1 << bitsPerIndex) - 1;

        int[] result = new int[4096];
        int index = 0;
        for (long l : blocks) {
            // Leftover high bits of each long are dropped, so 5-bit entries give 12 per long and
            // 342 longs cover the section; fewer longs leave the remaining entries at 0.
            for (int s = 0; s < indicesPerLong && index < 4096; s++) {
                result[index++] = (int) l & mask;
                l = l >> bitsPerIndex;
            }
        }

        return result;
    }

    public static int[] decode113(long[] blockStates)
    {
        int[] result = new int[4096];
        // Width comes from the array length, not the palette, so 256 longs give 4 bits and 342
        // give 5 (21888 / 4096, rounded down).
        int indexBits = (blockStates.length * 64) / 4096;

        for (int index = 0; index < result.length; index++) {
            result[index] = decode113Index(blockStates, index, indexBits);
        }

        return result;
    }

    private static int decode113Index(final long[] blockStates, final int index, final int bitsPerIndex)
    {
        final int startBitOffset = (bitsPerIndex * index) & 0x3F;
        final int startIndex = (bitsPerIndex * index) >> 6;
        final int endIndex = (bitsPerIndex * (index + 1) - 1) >> 6;
        final long bitMask = -1L >>> (64 - bitsPerIndex);

        if (startIndex == endIndex) {
            return (int) ((blockStates[startIndex] >>> startBitOffset) & bitMask);
        } else {
            // An entry crossing two longs, such as 5-bit index 12 starting at bit 60, takes its
            // low 4 bits from the first long and its top bit from the second.
            return (int) (((blockStates[startIndex] >>> startBitOffset) | (blockStates[endIndex] << (64 - startBitOffset))) & bitMask);
        }
    }
}
