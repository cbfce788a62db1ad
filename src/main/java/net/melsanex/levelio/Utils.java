/*
 * Static helpers for listing a folder's direct entries and for reading a UUID stored in an NBT
 * compound in either of two layouts.
 */
package net.melsanex.levelio;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.melsanex.levelio.lib.nbt.ICompoundTag;

import org.jetbrains.annotations.Nullable;

public class Utils {

    public static List<Path> getFilesInFolder(Path folder) {
        return getFilesInFolder(folder, path -> true);
    }

    public static List<Path> getFilesInFolder(Path folder, Predicate<Path> predicate) {
        // A path that is not a directory and a listing that throws both yield an empty list, so
        // callers cannot tell either case from an empty folder.
        if (!Files.isDirectory(folder)) return Collections.emptyList();
        try (Stream<Path> stream = Files.list(folder)) {
            return stream
                .filter(predicate)
                .collect(Collectors.toList());
        } catch (IOException e) {
            return Collections.emptyList();
        }
    }

    @Nullable
    public static UUID getUUID(ICompoundTag tag, String name) {
        // The four-int array form is tried first; for example ints {1, 2, 3, 4} give most bits
        // 0x0000000100000002 and least bits 0x0000000300000004, and masking with 0xFFFFFFFFL stops
        // a negative low int from sign-extending over the high half.
        if (tag.contains(name) && tag.getIntArray(name).length == 4) {
            int[] ints = tag.getIntArray(name);
            return new UUID((long) ints[0] << 32 | ints[1] & 0xFFFFFFFFL, (long) ints[2] << 32 | ints[3] & 0xFFFFFFFFL);
        }
        // Otherwise falls back to the split name+"Most" and name+"Least" longs; null results only
        // when neither layout is present.
        if (tag.contains(name + "Most") && tag.contains(name + "Least")) {
            long most = tag.getLong(name + "Most");
            long least = tag.getLong(name + "Least");
            return new UUID(most, least);
        }
        return null;
    }
}
