/*
 * Entry point for reading NBT files, streams and SNBT text into ICompoundTag, writing a compound
 * to a file, and creating empty compounds.
 */
package net.melsanex.levelio.lib.nbt;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;

import org.jetbrains.annotations.Nullable;

public interface NBTHandler
{
    @Nullable ICompoundTag read(Path path) throws IOException;

    @Nullable ICompoundTag read(InputStream is) throws IOException;
    
    @Nullable ICompoundTag fromSNBT(String snbt) throws IOException;

    void write(ICompoundTag tag, Path path) throws IOException;

    ICompoundTag emptyCompound();
}
