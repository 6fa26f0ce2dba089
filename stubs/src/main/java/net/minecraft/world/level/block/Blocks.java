// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class Blocks {
    public static final Block AIR = get("air");
    public static final Block BLACK_CARPET = get("black_carpet");
    public static final Block BLUE_CARPET = get("blue_carpet");
    public static final Block BRICK_STAIRS = get("brick_stairs");
    public static final Block BROWN_MUSHROOM_BLOCK = get("brown_mushroom_block");
    public static final Block CAULDRON = get("cauldron");
    public static final Block CHORUS_PLANT = get("chorus_plant");
    public static final Block CRAFTER = get("crafter");
    public static final Block DEAD_BUSH = get("dead_bush");
    public static final Block DIRT = get("dirt");
    public static final Block END_PORTAL = get("end_portal");
    public static final Block FERN = get("fern");
    public static final Block GLOW_LICHEN = get("glow_lichen");
    public static final Block GRASS_BLOCK = get("grass_block");
    public static final Block HANGING_ROOTS = get("hanging_roots");
    public static final Block LARGE_FERN = get("large_fern");
    public static final Block LIGHT = get("light");
    public static final Block LILAC = get("lilac");
    public static final Block LILY_PAD = get("lily_pad");
    public static final Block MUSHROOM_STEM = get("mushroom_stem");
    public static final Block MYCELIUM = get("mycelium");
    public static final Block NETHER_BRICKS = get("nether_bricks");
    public static final Block NOTE_BLOCK = get("note_block");
    public static final Block OAK_FENCE_GATE = get("oak_fence_gate");
    public static final Block PEONY = get("peony");
    public static final Block PINK_BED = get("pink_bed");
    public static final Block PINK_SHULKER_BOX = get("pink_shulker_box");
    public static final Block PITCHER_PLANT = get("pitcher_plant");
    public static final Block PURPLE_SHULKER_BOX = get("purple_shulker_box");
    public static final Block RED_MUSHROOM_BLOCK = get("red_mushroom_block");
    public static final Block ROSE_BUSH = get("rose_bush");
    public static final Block SEAGRASS = get("seagrass");
    public static final Block SHORT_GRASS = get("short_grass");
    public static final Block SHULKER_BOX = get("shulker_box");
    public static final Block STONE_BRICK_STAIRS = get("stone_brick_stairs");
    public static final Block SUNFLOWER = get("sunflower");
    public static final Block TALL_GRASS = get("tall_grass");
    public static final Block TRIAL_SPAWNER = get("trial_spawner");
    public static final Block VINE = get("vine");
    public static final Block WATER_CAULDRON = get("water_cauldron");
    public static final Block WHITE_WOOL = get("white_wool");
    public static final Block YELLOW_CARPET = get("yellow_carpet");

    private static Block get(String name) {
        return BuiltInRegistries.BLOCK.getValue(ResourceLocation.withDefaultNamespace(name));
    }
}
