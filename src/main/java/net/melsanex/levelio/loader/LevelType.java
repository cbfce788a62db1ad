/*
 * Names the three vanilla dimensions by their namespaced ids, plus CUSTOM for anything else.
 * Converts between those names, legacy numeric ids and dimension strings.
 */
package net.melsanex.levelio.loader;

public enum LevelType {

    OVERWORLD("minecraft:overworld"),
    THE_NETHER("minecraft:the_nether"),
    THE_END("minecraft:the_end"),
    CUSTOM(null);

    private final String name;

    LevelType(String name) {
        this.name = name;
    }

    /**
     * Namespaced names are matched first, then legacy numeric strings, so "-1" and
     * "minecraft:the_nether" both give THE_NETHER and "7" gives CUSTOM; a null identifier throws
     * NullPointerException.
     */
    public static LevelType getType(String identifier) {
        for (LevelType value : LevelType.values())
            if (identifier.equals(value.name))
                return value;
        if ("0".equals(identifier))
            return OVERWORLD;
        if ("1".equals(identifier))
            return THE_END;
        if ("-1".equals(identifier))
            return THE_NETHER;
        return CUSTOM;
    }

    public static LevelType fromDimId(int dimId) {
        switch (dimId) {
            case -1:
                return THE_NETHER;
            case 0:
                return OVERWORLD;
            case 1:
                return THE_END;
            default:
                return CUSTOM;
        }
    }

    /**
     * Gives the identifier string for a numeric id: -1 becomes "minecraft:the_nether" on saves
     * with dimension names, while older saves and unknown ids keep the number, e.g. "7".
     */
    public static String mapDimId(SaveInfo saveInfo, int dimId) {
        if (saveInfo.hasDimNames()) {
            switch (dimId) {
                case -1:
                    return THE_NETHER.name;
                case 0:
                    return OVERWORLD.name;
                case 1:
                    return THE_END.name;
            }
        }
        return String.valueOf(dimId);
    }
}
