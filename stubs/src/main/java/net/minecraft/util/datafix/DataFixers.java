// Stand-in for the game's Mojang libraries (com.mojang): only what the plug-in calls.
package net.minecraft.util.datafix;

import com.mojang.serialization.Dynamic;

public class DataFixers {
    private static final DataFixer FIXER = new DataFixer();

    public static DataFixer getDataFixer() { return FIXER; }

    /** The stand-in knows no older formats: data comes back as given. */
    public static class DataFixer {
        public <T> Dynamic<T> update(Object type, Dynamic<T> input, int version, int newVersion) { return input; }
    }
}
