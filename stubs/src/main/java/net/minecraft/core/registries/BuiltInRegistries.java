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
    public static final MappedRegistry<Block> BLOCK = new MappedRegistry<>(Registries.BLOCK, BuiltInRegistries::newBlock);
    public static final MappedRegistry<Item> ITEM = new MappedRegistry<>(Registries.ITEM, BuiltInRegistries::newItem);
    public static final MappedRegistry<EntityType<?>> ENTITY_TYPE = new MappedRegistry<>(Registries.ENTITY_TYPE);

    private static Block newBlock(net.minecraft.resources.ResourceLocation id) {
        String path = id.getPath();
        if (path.equals("note_block")) return new net.minecraft.world.level.block.NoteBlock();
        if (path.equals("light")) return new net.minecraft.world.level.block.LightBlock();
        if (path.equals("observer")) return new net.minecraft.world.level.block.ObserverBlock();
        if (path.equals("water") || path.equals("lava")) return new net.minecraft.world.level.block.LiquidBlock();
        if (path.endsWith("_trapdoor")) return new net.minecraft.world.level.block.TrapDoorBlock();
        return new Block();
    }

    /** Items named like a block of the server are block items. */
    private static Item newItem(net.minecraft.resources.ResourceLocation id) {
        org.bukkit.Material material = org.bukkit.Material.matchMaterial(id.getPath());
        if (material == null || !material.isBlock() || material.isAir()) return new Item();
        Block block = BLOCK.getValue(id);
        return id.getPath().endsWith("_sign") ? new net.minecraft.world.item.SignItem(block) : new net.minecraft.world.item.BlockItem(block);
    }

    /** The built-in registry under this key, or null. */
    public static Registry<?> byKey(ResourceKey<?> key) {
        if (key.equals(Registries.BLOCK)) return BLOCK;
        if (key.equals(Registries.ITEM)) return ITEM;
        if (key.equals(Registries.ENTITY_TYPE)) return ENTITY_TYPE;
        return null;
    }
}
