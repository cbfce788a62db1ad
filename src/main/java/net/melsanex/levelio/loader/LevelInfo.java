/*
 * Immutable record of one dimension found in a save: its type, its identifier string and the
 * folder holding its data. Instances are built only inside this package and serve as keys of the
 * loader's level map, so equality and hashing cover all three fields together.
 */
package net.melsanex.levelio.loader;

import java.nio.file.Path;
import java.util.Objects;

public class LevelInfo {

    public final LevelType type;
    public final String identifier;
    public final Path dimFolder;

    /**
     * Fields are stored as given; none is checked for null.
     */
    LevelInfo(LevelType type, String identifier, Path dimFolder) {
        this.type = type;
        this.identifier = identifier;
        this.dimFolder = dimFolder;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        LevelInfo levelInfo = (LevelInfo) o;

        if (type != levelInfo.type)
            return false;
        if (!Objects.equals(identifier, levelInfo.identifier))
            return false;
        return Objects.equals(dimFolder, levelInfo.dimFolder);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, identifier, dimFolder);
    }

    @Override
    public String toString() {
        return "LevelInfo{"
                + "type=" + type
                + ", identifier='" + identifier + '\''
                + ", dimFolder=" + dimFolder
                + '}';
    }
}
