package net.melsanex.levelio.lib;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.melsanex.levelio.lib.nbt.ICompoundTag;
import net.melsanex.levelio.lib.nbt.NBTHandler;

import org.jetbrains.annotations.Nullable;

/**
 * Maps pre-1.13 numeric block id/meta pairs to block states, from the table in legacy_blocks.txt:
 * one "<id>:<meta> <block state as SNBT>" per line.
 */
public class BlockIdConverter
{
    /**
     * Starts empty, so lookups before init find nothing. The volatile field is replaced whole, so
     * a reader sees either the old or the new complete table.
     */
    private static volatile Map<Integer, ICompoundTag> states = new HashMap<>();

    public static void init(NBTHandler nbtHandler)
    {
        Map<Integer, ICompoundTag> table = new HashMap<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
            BlockIdConverter.class.getResourceAsStream("legacy_blocks.txt"), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Every line must hold a colon before a space. A blank or malformed line throws,
                // and the previous table stays in place because states is assigned only at the
                // end.
                int colon = line.indexOf(':');
                int space = line.indexOf(' ');
                int id = Integer.parseInt(line.substring(0, colon));
                int meta = Integer.parseInt(line.substring(colon + 1, space));
                table.put(key(id, meta), nbtHandler.fromSNBT(line.substring(space + 1)));
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read the legacy block table", e);
        }
        states = table;
    }

    private static int key(int id, int meta)
    {
        // Meta takes the low 4 bits, so it must be 0-15 or it collides with the next id's keys.
        // For example, id 17 meta 4 gives 17*16+4 = 276.
        return id << 4 | meta;
    }

    public static boolean hasMapping(int id, int meta)
    {
        // Only the exact pair counts here, with no fallback to meta 0, unlike dataFromId.
        return states.containsKey(key(id, meta));
    }

    /**
     * A pair missing from the table takes the state of its id at meta 0, since most metas only
     * turn or orient a block; an id missing from the table gives null.
     */
    @Nullable
    public static ICompoundTag dataFromId(int id, int meta)
    {
        ICompoundTag state = states.get(key(id, meta));
        return state != null ? state : states.get(key(id, 0));
    }
}
