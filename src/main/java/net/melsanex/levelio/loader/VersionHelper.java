/*
 * Reads a chunk's data version and picks the translator for that version.
 */
package net.melsanex.levelio.loader;

import java.io.IOException;

import net.melsanex.levelio.data.Chunk;
import net.melsanex.levelio.lib.nbt.ICompoundTag;
import net.melsanex.levelio.loader.translator.ChunkTranslator;
import net.melsanex.levelio.loader.translator.Translator113Plus;
import net.melsanex.levelio.loader.translator.Translator118Plus;
import net.melsanex.levelio.loader.translator.TranslatorLegacy;

public class VersionHelper {

    /**
     * Looks for DataVersion at the root of the chunk tag, then inside a Level compound, e.g. a
     * root DataVersion of 2860 is returned directly; -1 means neither place holds one.
     */
    public static int getChunkDataVersion(Chunk chunk) throws IOException {
        ICompoundTag tag = chunk.getChunkTag();

        if (tag.contains("DataVersion"))
            return tag.getInt("DataVersion");

        if (tag.contains("Level")) {
            tag = tag.getCompound("Level");

            if (tag.contains("DataVersion"))
                return tag.getInt("DataVersion");
        }

        return -1; //Unknown data version
    }

    /**
     * Versions below 1451, including -1, get TranslatorLegacy; 1451 to 2833 get Translator113Plus;
     * 2834 and up get Translator118Plus.
     */
    public static ChunkTranslator getChunkTranslator(int dataVersion) {
        if (dataVersion < 1451)
            return TranslatorLegacy.INSTANCE;
        if (dataVersion < 2566)
            return Translator113Plus.INSTANCE;
        if (dataVersion < 2834)
            return Translator113Plus.INSTANCE;
        return Translator118Plus.INSTANCE;
    }
}
