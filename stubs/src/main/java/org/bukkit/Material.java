// Stand-in for the game server API (org.bukkit): only what the plug-in calls.
// Flags: B block, I item, S solid, O occluding, N interactable, E edible, F flammable, Z breaks at once,
// H very hard, U unbreakable; a number is the max stack size, ":n" the max durability.
package org.bukkit;

import java.util.Locale;
import org.bukkit.block.data.BlockData;
import org.bukkit.craftbukkit.v1_21_R5.block.data.CraftBlockData;

public enum Material implements Keyed {
    AIR("BZ"),
    CAVE_AIR("BZ"),
    VOID_AIR("BZ"),
    STONE("BISO"),
    COBBLESTONE("BISO"),
    DIRT("BISO"),
    GRASS_BLOCK("BISO"),
    SAND("BISO"),
    GRAVEL("BISO"),
    CLAY("BISO"),
    GLASS("BIS"),
    OBSIDIAN("BISOH"),
    BEDROCK("BISOU"),
    BARRIER("BISU"),
    NETHERRACK("BISO"),
    SOUL_SAND("BIS"),
    GLOWSTONE("BISO"),
    SEA_LANTERN("BISO"),
    MAGMA_BLOCK("BISO"),
    BONE_BLOCK("BISO"),
    PACKED_ICE("BISO"),
    HAY_BLOCK("BISOF"),
    PUMPKIN("BISO"),
    IRON_BLOCK("BISO"),
    GOLD_BLOCK("BISO"),
    DIAMOND_BLOCK("BISO"),
    EMERALD_BLOCK("BISO"),
    PURPLE_CONCRETE("BISO"),
    WHITE_WOOL("BISOF"),
    OAK_LOG("BISOF"),
    OAK_PLANKS("BISOF"),
    OAK_LEAVES("BISF"),
    BOOKSHELF("BISOF"),
    REDSTONE_LAMP("BISO"),
    NOTE_BLOCK("BISONF"),
    BROWN_MUSHROOM_BLOCK("BISOF"),
    RED_MUSHROOM_BLOCK("BISOF"),
    MUSHROOM_STEM("BISOF"),
    CHORUS_PLANT("BIS"),
    CHORUS_FLOWER("BIS"),
    TRIPWIRE("BZ"),
    TRIPWIRE_HOOK("BIZ"),
    STRING("I"),
    OBSERVER("BISO"),
    PISTON("BIS"),
    PISTON_HEAD("BS"),
    SPAWNER("BIS"),
    TNT("BISOZF"),
    CHEST("BISN"),
    TRAPPED_CHEST("BISN"),
    ENDER_CHEST("BISN"),
    CRAFTING_TABLE("BISON"),
    FURNACE("BISON"),
    BLAST_FURNACE("BISON"),
    SMOKER("BISON"),
    CRAFTER("BISON"),
    ANVIL("BISN"),
    CHIPPED_ANVIL("BISN"),
    DAMAGED_ANVIL("BISN"),
    ENCHANTING_TABLE("BISN"),
    JUKEBOX("BISON"),
    FLOWER_POT("BIZN"),
    LANTERN("BIS"),
    WATER("B"),
    LAVA("B"),
    FIRE("BZ"),
    WATER_CAULDRON("BSN"),
    CAULDRON("BISN"),
    SHORT_GRASS("BIZF"),
    TALL_GRASS("BIZF"),
    FERN("BIZF"),
    LARGE_FERN("BIZF"),
    DEAD_BUSH("BIZF"),
    SEAGRASS("BIZ"),
    VINE("BIZF"),
    GLOW_LICHEN("BIZF"),
    HANGING_ROOTS("BIZ"),
    SUNFLOWER("BIZF"),
    LILAC("BIZF"),
    ROSE_BUSH("BIZF"),
    PEONY("BIZF"),
    PITCHER_PLANT("BIZF"),
    SWEET_BERRY_BUSH("BZ"),
    WHEAT("BIZ"),
    CARROTS("BZ"),
    POTATOES("BZ"),
    BEETROOTS("BZ"),
    NETHER_WART("BIZ"),
    TORCH("BIZ"),
    LIGHT("BZ"),
    REDSTONE_WIRE("BZ"),
    OAK_DOOR("BISN"),
    OAK_SIGN("BISN"),
    WHITE_BED("BISN"),
    PLAYER_HEAD("BI"),
    ITEM_FRAME("I"),
    GLOW_ITEM_FRAME("I"),
    ARMOR_STAND("I16"),
    STICK("I"),
    PAPER("I"),
    COAL("I"),
    DIAMOND("I"),
    EMERALD("I"),
    IRON_INGOT("I"),
    GOLD_INGOT("I"),
    LEATHER("I"),
    FEATHER("I"),
    BONE("I"),
    FLINT("I"),
    SLIME_BALL("I"),
    GUNPOWDER("I"),
    REDSTONE("I"),
    BOOK("I"),
    WRITABLE_BOOK("I1"),
    WRITTEN_BOOK("I16"),
    ENCHANTED_BOOK("I1"),
    EXPERIENCE_BOTTLE("I"),
    BUCKET("I16"),
    WATER_BUCKET("I1"),
    LAVA_BUCKET("I1"),
    GLASS_BOTTLE("I"),
    POTION("I1"),
    SPLASH_POTION("I1"),
    LINGERING_POTION("I1"),
    TOTEM_OF_UNDYING("I1"),
    BUNDLE("I1"),
    FIREWORK_ROCKET("I"),
    SNOWBALL("I16"),
    EGG("I16"),
    ENDER_PEARL("I16"),
    CHORUS_FRUIT("IE"),
    APPLE("IE"),
    BREAD("IE"),
    COOKED_BEEF("IE"),
    CARROT("IE"),
    POTATO("IE"),
    GOLDEN_APPLE("IE"),
    COOKIE("IE"),
    MELON_SLICE("IE"),
    ARROW("I"),
    SPECTRAL_ARROW("I"),
    TIPPED_ARROW("I"),
    BOW("I1:384"),
    CROSSBOW("I1:465"),
    TRIDENT("I1:250"),
    SHEARS("I1:238"),
    FISHING_ROD("I1:64"),
    FLINT_AND_STEEL("I1:64"),
    SHIELD("I1:336"),
    ELYTRA("I1:432"),
    CARROT_ON_A_STICK("I1:25"),
    WOODEN_SWORD("I1:59"),
    WOODEN_PICKAXE("I1:59"),
    WOODEN_AXE("I1:59"),
    WOODEN_SHOVEL("I1:59"),
    WOODEN_HOE("I1:59"),
    STONE_SWORD("I1:131"),
    STONE_PICKAXE("I1:131"),
    STONE_AXE("I1:131"),
    STONE_SHOVEL("I1:131"),
    STONE_HOE("I1:131"),
    IRON_SWORD("I1:250"),
    IRON_PICKAXE("I1:250"),
    IRON_AXE("I1:250"),
    IRON_SHOVEL("I1:250"),
    IRON_HOE("I1:250"),
    GOLDEN_SWORD("I1:32"),
    GOLDEN_PICKAXE("I1:32"),
    GOLDEN_AXE("I1:32"),
    GOLDEN_SHOVEL("I1:32"),
    GOLDEN_HOE("I1:32"),
    DIAMOND_SWORD("I1:1561"),
    DIAMOND_PICKAXE("I1:1561"),
    DIAMOND_AXE("I1:1561"),
    DIAMOND_SHOVEL("I1:1561"),
    DIAMOND_HOE("I1:1561"),
    NETHERITE_SWORD("I1:2031"),
    NETHERITE_PICKAXE("I1:2031"),
    NETHERITE_AXE("I1:2031"),
    NETHERITE_SHOVEL("I1:2031"),
    NETHERITE_HOE("I1:2031"),
    LEATHER_HELMET("I1:55"),
    LEATHER_CHESTPLATE("I1:80"),
    LEATHER_LEGGINGS("I1:75"),
    LEATHER_BOOTS("I1:65"),
    CHAINMAIL_HELMET("I1:165"),
    CHAINMAIL_CHESTPLATE("I1:240"),
    CHAINMAIL_LEGGINGS("I1:225"),
    CHAINMAIL_BOOTS("I1:195"),
    IRON_HELMET("I1:165"),
    IRON_CHESTPLATE("I1:240"),
    IRON_LEGGINGS("I1:225"),
    IRON_BOOTS("I1:195"),
    GOLDEN_HELMET("I1:77"),
    GOLDEN_CHESTPLATE("I1:112"),
    GOLDEN_LEGGINGS("I1:105"),
    GOLDEN_BOOTS("I1:91"),
    DIAMOND_HELMET("I1:363"),
    DIAMOND_CHESTPLATE("I1:528"),
    DIAMOND_LEGGINGS("I1:495"),
    DIAMOND_BOOTS("I1:429"),
    NETHERITE_HELMET("I1:407"),
    NETHERITE_CHESTPLATE("I1:592"),
    NETHERITE_LEGGINGS("I1:555"),
    NETHERITE_BOOTS("I1:481"),
    TURTLE_HELMET("I1:275"),
    LEATHER_HORSE_ARMOR("I1"),
    DIAMOND_HORSE_ARMOR("I1"),
    CARVED_PUMPKIN("BISO"),
    ACACIA_FENCE("BIS"),
    ACACIA_LEAVES("BISF"),
    ACACIA_LOG("BISOF"),
    ACACIA_STAIRS("BIS"),
    ANDESITE_STAIRS("BIS"),
    BIRCH_FENCE("BIS"),
    BIRCH_LEAVES("BISF"),
    BIRCH_LOG("BISOF"),
    BIRCH_STAIRS("BIS"),
    BLACKSTONE_STAIRS("BIS"),
    BRICK_STAIRS("BIS"),
    COBBLESTONE_STAIRS("BIS"),
    CRIMSON_FENCE("BIS"),
    CRIMSON_STAIRS("BIS"),
    CRIMSON_STEM("BISO"),
    DARK_OAK_FENCE("BIS"),
    DARK_OAK_LEAVES("BISF"),
    DARK_OAK_LOG("BISOF"),
    DARK_OAK_STAIRS("BIS"),
    DARK_PRISMARINE_STAIRS("BIS"),
    DIORITE_STAIRS("BIS"),
    END_STONE_BRICK_STAIRS("BIS"),
    GRANITE_STAIRS("BIS"),
    JUNGLE_FENCE("BIS"),
    JUNGLE_LEAVES("BISF"),
    JUNGLE_LOG("BISOF"),
    JUNGLE_STAIRS("BIS"),
    MACE("I1:500"),
    MOSSY_COBBLESTONE_STAIRS("BIS"),
    MOSSY_STONE_BRICK_STAIRS("BIS"),
    MOVING_PISTON("BS"),
    NETHER_BRICK_FENCE("BIS"),
    NETHER_BRICK_STAIRS("BIS"),
    NETHER_WART_BLOCK("BISO"),
    OAK_FENCE("BIS"),
    OAK_STAIRS("BIS"),
    POLISHED_ANDESITE_STAIRS("BIS"),
    POLISHED_BLACKSTONE_BRICK_STAIRS("BIS"),
    POLISHED_BLACKSTONE_STAIRS("BIS"),
    POLISHED_DIORITE_STAIRS("BIS"),
    POLISHED_GRANITE_STAIRS("BIS"),
    PRISMARINE_BRICK_STAIRS("BIS"),
    PRISMARINE_STAIRS("BIS"),
    PURPUR_STAIRS("BIS"),
    QUARTZ_STAIRS("BIS"),
    REDSTONE_ORE("BISO"),
    RED_NETHER_BRICK_STAIRS("BIS"),
    RED_SANDSTONE_STAIRS("BIS"),
    SANDSTONE_STAIRS("BIS"),
    SMOOTH_QUARTZ_STAIRS("BIS"),
    SMOOTH_RED_SANDSTONE_STAIRS("BIS"),
    SMOOTH_SANDSTONE_STAIRS("BIS"),
    SPRUCE_FENCE("BIS"),
    SPRUCE_LEAVES("BISF"),
    SPRUCE_LOG("BISOF"),
    SPRUCE_STAIRS("BIS"),
    STONE_BRICK_STAIRS("BIS"),
    STONE_STAIRS("BIS"),
    WARPED_FENCE("BIS"),
    WARPED_STAIRS("BIS"),
    WARPED_STEM("BISO"),
    WARPED_WART_BLOCK("BISO");

    private final String flags;
    private final int maxStack;
    private final short maxDurability;
    private final NamespacedKey key;

    Material(String spec) {
        String f = spec;
        short durability = 0;
        int colon = f.indexOf(':');
        if (colon >= 0) {
            durability = Short.parseShort(f.substring(colon + 1));
            f = f.substring(0, colon);
        }
        String digits = f.replaceAll("[^0-9]", "");
        this.flags = f.replaceAll("[0-9]", "");
        this.maxStack = digits.isEmpty() ? 64 : Integer.parseInt(digits);
        this.maxDurability = durability;
        this.key = NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT));
    }

    private boolean has(char c) {
        return flags.indexOf(c) >= 0;
    }

    public boolean isBlock() {
        return has('B');
    }

    public boolean isItem() {
        return has('I');
    }

    public boolean isAir() {
        return this == AIR || this == CAVE_AIR || this == VOID_AIR;
    }

    public boolean isSolid() {
        return has('S');
    }

    public boolean isOccluding() {
        return has('O');
    }

    public boolean isInteractable() {
        return has('N');
    }

    public boolean isEdible() {
        return has('E');
    }

    public boolean isFlammable() {
        return has('F');
    }

    public float getHardness() {
        if (has('U')) return -1.0f;
        if (has('H')) return 50.0f;
        if (!isBlock() || has('Z')) return 0.0f;
        return 1.5f;
    }

    public int getMaxStackSize() {
        return maxStack;
    }

    public short getMaxDurability() {
        return maxDurability;
    }

    public BlockData createBlockData() {
        return CraftBlockData.newData(this);
    }

    @Override
    public NamespacedKey getKey() {
        return key;
    }

    public static Material getMaterial(String name) {
        try {
            return valueOf(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static Material matchMaterial(String name) {
        String n = name.toUpperCase(Locale.ROOT);
        if (n.startsWith("MINECRAFT:")) n = n.substring("MINECRAFT:".length());
        n = n.replaceAll("\\s+", "_").replaceAll("\\W", "");
        return getMaterial(n);
    }
}
