package net.melsanex.levelio.lib.nbt;

/**
 * Any tag handed out by an NBTHandler; unwrap gives the handler's own tag object.
 */
public interface ITag
{
    /**
     * The result's type depends on the NBTHandler that made the tag.
     */
    Object unwrap();
}
