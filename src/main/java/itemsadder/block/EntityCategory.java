/*
 * Sorts entities into hostile, player or passive groups by Bukkit interface checks, and looks
 * groups up by their name. The nearby-entity action compares these values against a configured
 * list.
 */
package itemsadder.block;

import org.bukkit.entity.Ambient;
import org.bukkit.entity.Animals;
import org.bukkit.entity.ComplexLivingEntity;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Flying;
import org.bukkit.entity.Monster;
import org.bukkit.entity.NPC;
import org.bukkit.entity.Player;
import org.bukkit.entity.Slime;
import org.bukkit.entity.Snowman;
import org.bukkit.entity.WaterMob;
import org.jetbrains.annotations.Nullable;

public enum EntityCategory {
    HOSTILE("HOSTILE"),
    PLAYERS("PLAYERS"),
    PASSIVE("PASSIVE");

    private final String name;

    EntityCategory(final String name) {
        this.name = name;
    }

    @Nullable
    public static EntityCategory categorize(final Entity entity) {
        // Hostile checks run first, so an entity matching both a hostile and a passive interface
        // counts as hostile.
        if (entity instanceof Monster || entity instanceof ComplexLivingEntity || entity instanceof Flying || entity instanceof Slime) {
            return EntityCategory.HOSTILE;
        }
        if (entity instanceof Player) {
            return EntityCategory.PLAYERS;
        }
        if (entity instanceof Animals || entity instanceof NPC || entity instanceof Snowman || entity instanceof WaterMob || entity instanceof Ambient) {
            return EntityCategory.PASSIVE;
        }
        // Entities matching none of the checks get null.
        return null;
    }

    @Nullable
    public static EntityCategory fromName(final String name) {
        // Exact, case-sensitive match on the stored name; unknown names give null.
        for (final EntityCategory value : values()) {
            if (value.name.equals(name)) {
                return value;
            }
        }
        return null;
    }
}
