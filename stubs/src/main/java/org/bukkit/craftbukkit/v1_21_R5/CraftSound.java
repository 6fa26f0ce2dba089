// Stand-in for the game server implementation (org.bukkit.craftbukkit.v1_21_R5): only what the plug-in calls.
package org.bukkit.craftbukkit.v1_21_R5;

import java.util.Locale;
import net.minecraft.sounds.SoundEvent;
import org.bukkit.Sound;

public final class CraftSound {
    private CraftSound() {
    }

    /** The API sound of the same name (block.stone.break is BLOCK_STONE_BREAK), or null. */
    public static Sound minecraftToBukkit(SoundEvent minecraft) {
        if (minecraft == null || minecraft.location() == null) return null;
        String name = minecraft.location().getPath().replace('.', '_').toUpperCase(Locale.ROOT);
        for (Sound s : Sound.values()) {
            if (s.name().equals(name)) return s;
        }
        return null;
    }
}
