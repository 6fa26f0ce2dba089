// Stand-in for the game server implementation (org.bukkit.craftbukkit.v1_21_R5.entity): only what the plug-in calls.
package org.bukkit.craftbukkit.v1_21_R5.entity;

import java.util.Locale;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import org.bukkit.entity.EntityType;

/** Entity types of the game and of the API, matched by name. */
public final class CraftEntityType {
    private CraftEntityType() {
    }

    public static net.minecraft.world.entity.EntityType<?> bukkitToMinecraft(EntityType bukkit) {
        return BuiltInRegistries.ENTITY_TYPE.getValue(ResourceLocation.withDefaultNamespace(bukkit.name().toLowerCase(Locale.ROOT)));
    }

    public static Holder<net.minecraft.world.entity.EntityType<?>> bukkitToMinecraftHolder(EntityType bukkit) {
        return Holder.direct(bukkitToMinecraft(bukkit));
    }

    public static EntityType minecraftToBukkit(net.minecraft.world.entity.EntityType<?> minecraft) {
        if (minecraft == null) return EntityType.UNKNOWN;
        ResourceLocation key = BuiltInRegistries.ENTITY_TYPE.getKey(minecraft);
        EntityType t = key == null ? null : EntityType.fromName(key.getPath());
        return t == null ? EntityType.UNKNOWN : t;
    }
}
