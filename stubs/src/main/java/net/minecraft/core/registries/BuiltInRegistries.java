// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/** Items and blocks of any name are made on their first look-up, so every Material has one. */
public class BuiltInRegistries {
    public static final MappedRegistry<Block> BLOCK = new MappedRegistry<>(Registries.BLOCK, rl -> new Block());
    public static final MappedRegistry<Item> ITEM = new MappedRegistry<>(Registries.ITEM, rl -> new Item());
    public static final MappedRegistry<EntityType<?>> ENTITY_TYPE = new MappedRegistry<>(Registries.ENTITY_TYPE);

    /** The built-in registry under this key, or null. */
    public static Registry<?> byKey(ResourceKey<?> key) {
        if (key.equals(Registries.BLOCK)) return BLOCK;
        if (key.equals(Registries.ITEM)) return ITEM;
        if (key.equals(Registries.ENTITY_TYPE)) return ENTITY_TYPE;
        return null;
    }
}
