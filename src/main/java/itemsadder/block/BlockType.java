package itemsadder.block;

// Constant names are looked up as field names of the handler's target class
public enum BlockType
{
    /**
     * Each constant name must match a static field name on the handler's target class, so renaming
     * a constant silently drops its entry in fieldValues.
     */
    AIR,
    STRUCTURE_VOID,
    PORTAL,
    WOOL,
    PLANT,
    WATER_PLANT,
    REPLACEABLE_PLANT,
    h,
    REPLACEABLE_WATER_PLANT,
    WATER,
    BUBBLE_COLUMN,
    LAVA,
    PACKED_ICE,
    FIRE,
    ORIENTABLE,
    WEB,
    BUILDABLE_GLASS,
    CLAY,
    EARTH,
    GRASS,
    SNOW_LAYER,
    SAND,
    SPONGE,
    SHULKER_SHELL,
    WOOD,
    NETHER_WOOD,
    BAMBOO_SAPLING,
    BAMBOO,
    CLOTH,
    TNT,
    LEAVES,
    SHATTERABLE,
    ICE,
    CACTUS,
    STONE,
    ORE,
    SNOW_BLOCK,
    HEAVY,
    BANNER,
    PISTON,
    CORAL,
    PUMPKIN,
    DRAGON_EGG,
    CAKE
}
