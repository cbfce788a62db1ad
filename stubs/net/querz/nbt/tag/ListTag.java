// Stand-in for the Querz NBT library (not served by any reachable registry): only the members
// that QuerzNBTImpl calls. Binary NBT and SNBT are handed on to adventure-nbt in net.querz.nbt.io.
package net.querz.nbt.tag;

import java.util.ArrayList;
import java.util.List;

public class ListTag<T extends Tag<?>> extends Tag<List<T>>
{
    public ListTag()
    {
        super(9, new ArrayList<>());
    }

    public int size()
    {
        return getValue().size();
    }

    public T get(int index)
    {
        return getValue().get(index);
    }

    public T set(int index, T tag)
    {
        return getValue().set(index, tag);
    }

    /**
     * No element-type check, unlike Querz's ListTag, which rejects a mismatch.
     */
    public void add(T tag)
    {
        getValue().add(tag);
    }

    public T remove(int index)
    {
        return getValue().remove(index);
    }
}
