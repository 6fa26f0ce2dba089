// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
// The versioned goal classes name the player type by obfuscated field names (bR ... bU); each is a type of its own here.
package net.minecraft.world.entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.core.RegistrationInfo;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

@SuppressWarnings({"rawtypes", "unchecked"})
public class EntityType<T extends Entity> {
    public static final EntityType ALLAY = register("allay", MobCategory.CREATURE);
    public static final EntityType ARMADILLO = register("armadillo", MobCategory.CREATURE);
    public static final EntityType AREA_EFFECT_CLOUD = register("area_effect_cloud", MobCategory.MISC);
    public static final EntityType ARMOR_STAND = register("armor_stand", MobCategory.MISC);
    public static final EntityType ARROW = register("arrow", MobCategory.MISC);
    public static final EntityType AXOLOTL = register("axolotl", MobCategory.CREATURE);
    public static final EntityType BAT = register("bat", MobCategory.AMBIENT);
    public static final EntityType BEE = register("bee", MobCategory.CREATURE);
    public static final EntityType BLAZE = register("blaze", MobCategory.MONSTER);
    public static final EntityType BOAT = register("boat", MobCategory.MISC);
    public static final EntityType BOGGED = register("bogged", MobCategory.MONSTER);
    public static final EntityType BREEZE = register("breeze", MobCategory.MONSTER);
    public static final EntityType CAMEL = register("camel", MobCategory.CREATURE);
    public static final EntityType CAT = register("cat", MobCategory.CREATURE);
    public static final EntityType CAVE_SPIDER = register("cave_spider", MobCategory.MONSTER);
    public static final EntityType CHEST_BOAT = register("chest_boat", MobCategory.MISC);
    public static final EntityType CHEST_MINECART = register("chest_minecart", MobCategory.MISC);
    public static final EntityType CHICKEN = register("chicken", MobCategory.CREATURE);
    public static final EntityType COD = register("cod", MobCategory.CREATURE);
    public static final EntityType COMMAND_BLOCK_MINECART = register("command_block_minecart", MobCategory.MISC);
    public static final EntityType COW = register("cow", MobCategory.CREATURE);
    public static final EntityType CREEPER = register("creeper", MobCategory.MONSTER);
    public static final EntityType DOLPHIN = register("dolphin", MobCategory.WATER_CREATURE);
    public static final EntityType DONKEY = register("donkey", MobCategory.CREATURE);
    public static final EntityType DRAGON_FIREBALL = register("dragon_fireball", MobCategory.MISC);
    public static final EntityType DROWNED = register("drowned", MobCategory.MONSTER);
    public static final EntityType EGG = register("egg", MobCategory.MISC);
    public static final EntityType ELDER_GUARDIAN = register("elder_guardian", MobCategory.MONSTER);
    public static final EntityType ENDERMAN = register("enderman", MobCategory.MONSTER);
    public static final EntityType ENDERMITE = register("endermite", MobCategory.MONSTER);
    public static final EntityType ENDER_DRAGON = register("ender_dragon", MobCategory.MONSTER);
    public static final EntityType END_CRYSTAL = register("end_crystal", MobCategory.MISC);
    public static final EntityType EVOKER = register("evoker", MobCategory.MONSTER);
    public static final EntityType EVOKER_FANGS = register("evoker_fangs", MobCategory.MISC);
    public static final EntityType EXPERIENCE_BOTTLE = register("experience_bottle", MobCategory.MISC);
    public static final EntityType EXPERIENCE_ORB = register("experience_orb", MobCategory.MISC);
    public static final EntityType EYE_OF_ENDER = register("eye_of_ender", MobCategory.MISC);
    public static final EntityType FALLING_BLOCK = register("falling_block", MobCategory.MISC);
    public static final EntityType FIREBALL = register("fireball", MobCategory.MISC);
    public static final EntityType FIREWORK_ROCKET = register("firework_rocket", MobCategory.MISC);
    public static final EntityType FISHING_BOBBER = register("fishing_bobber", MobCategory.MISC);
    public static final EntityType FOX = register("fox", MobCategory.CREATURE);
    public static final EntityType FROG = register("frog", MobCategory.CREATURE);
    public static final EntityType FURNACE_MINECART = register("furnace_minecart", MobCategory.MISC);
    public static final EntityType GHAST = register("ghast", MobCategory.MONSTER);
    public static final EntityType GIANT = register("giant", MobCategory.MONSTER);
    public static final EntityType GLOW_SQUID = register("glow_squid", MobCategory.UNDERGROUND_WATER_CREATURE);
    public static final EntityType GOAT = register("goat", MobCategory.CREATURE);
    public static final EntityType GUARDIAN = register("guardian", MobCategory.MONSTER);
    public static final EntityType HOGLIN = register("hoglin", MobCategory.MONSTER);
    public static final EntityType HOPPER_MINECART = register("hopper_minecart", MobCategory.MISC);
    public static final EntityType HORSE = register("horse", MobCategory.CREATURE);
    public static final EntityType HUSK = register("husk", MobCategory.MONSTER);
    public static final EntityType ILLUSIONER = register("illusioner", MobCategory.MONSTER);
    public static final EntityType INTERACTION = register("interaction", MobCategory.MISC);
    public static final EntityType IRON_GOLEM = register("iron_golem", MobCategory.CREATURE);
    public static final EntityType ITEM = register("item", MobCategory.MISC);
    public static final EntityType ITEM_DISPLAY = register("item_display", MobCategory.MISC);
    public static final EntityType ITEM_FRAME = register("item_frame", MobCategory.MISC);
    public static final EntityType LEASH_KNOT = register("leash_knot", MobCategory.MISC);
    public static final EntityType LIGHTNING_BOLT = register("lightning_bolt", MobCategory.MISC);
    public static final EntityType LLAMA = register("llama", MobCategory.CREATURE);
    public static final EntityType LLAMA_SPIT = register("llama_spit", MobCategory.MISC);
    public static final EntityType MAGMA_CUBE = register("magma_cube", MobCategory.MONSTER);
    public static final EntityType MARKER = register("marker", MobCategory.MISC);
    public static final EntityType MINECART = register("minecart", MobCategory.MISC);
    public static final EntityType MOOSHROOM = register("mooshroom", MobCategory.CREATURE);
    public static final EntityType MULE = register("mule", MobCategory.CREATURE);
    public static final EntityType OCELOT = register("ocelot", MobCategory.CREATURE);
    public static final EntityType OMINOUS_ITEM_SPAWNER = register("ominous_item_spawner", MobCategory.MISC);
    public static final EntityType PANDA = register("panda", MobCategory.CREATURE);
    public static final EntityType PARROT = register("parrot", MobCategory.CREATURE);
    public static final EntityType PHANTOM = register("phantom", MobCategory.MONSTER);
    public static final EntityType PIG = register("pig", MobCategory.CREATURE);
    public static final EntityType PIGLIN = register("piglin", MobCategory.MONSTER);
    public static final EntityType PIGLIN_BRUTE = register("piglin_brute", MobCategory.MONSTER);
    public static final EntityType PILLAGER = register("pillager", MobCategory.MONSTER);
    public static final EntityType PLAYER = register("player", MobCategory.MISC);
    public static final EntityType POLAR_BEAR = register("polar_bear", MobCategory.CREATURE);
    public static final EntityType POTION = register("potion", MobCategory.MISC);
    public static final EntityType PUFFERFISH = register("pufferfish", MobCategory.CREATURE);
    public static final EntityType RABBIT = register("rabbit", MobCategory.CREATURE);
    public static final EntityType RAVAGER = register("ravager", MobCategory.MONSTER);
    public static final EntityType SALMON = register("salmon", MobCategory.CREATURE);
    public static final EntityType SHEEP = register("sheep", MobCategory.CREATURE);
    public static final EntityType SHULKER = register("shulker", MobCategory.MONSTER);
    public static final EntityType SILVERFISH = register("silverfish", MobCategory.MONSTER);
    public static final EntityType SKELETON = register("skeleton", MobCategory.MONSTER);
    public static final EntityType SKELETON_HORSE = register("skeleton_horse", MobCategory.CREATURE);
    public static final EntityType SLIME = register("slime", MobCategory.MONSTER);
    public static final EntityType SMALL_FIREBALL = register("small_fireball", MobCategory.MISC);
    public static final EntityType SNIFFER = register("sniffer", MobCategory.CREATURE);
    public static final EntityType SNOWBALL = register("snowball", MobCategory.MISC);
    public static final EntityType SNOW_GOLEM = register("snow_golem", MobCategory.CREATURE);
    public static final EntityType SPAWNER_MINECART = register("spawner_minecart", MobCategory.MISC);
    public static final EntityType SPECTRAL_ARROW = register("spectral_arrow", MobCategory.MISC);
    public static final EntityType SPIDER = register("spider", MobCategory.MONSTER);
    public static final EntityType SQUID = register("squid", MobCategory.CREATURE);
    public static final EntityType STRAY = register("stray", MobCategory.MONSTER);
    public static final EntityType STRIDER = register("strider", MobCategory.CREATURE);
    public static final EntityType TADPOLE = register("tadpole", MobCategory.CREATURE);
    public static final EntityType TEXT_DISPLAY = register("text_display", MobCategory.MISC);
    public static final EntityType TNT = register("tnt", MobCategory.MISC);
    public static final EntityType TNT_MINECART = register("tnt_minecart", MobCategory.MISC);
    public static final EntityType TRADER_LLAMA = register("trader_llama", MobCategory.CREATURE);
    public static final EntityType TRIDENT = register("trident", MobCategory.MISC);
    public static final EntityType TROPICAL_FISH = register("tropical_fish", MobCategory.CREATURE);
    public static final EntityType TURTLE = register("turtle", MobCategory.CREATURE);
    public static final EntityType VEX = register("vex", MobCategory.MONSTER);
    public static final EntityType VILLAGER = register("villager", MobCategory.CREATURE);
    public static final EntityType VINDICATOR = register("vindicator", MobCategory.MONSTER);
    public static final EntityType WANDERING_TRADER = register("wandering_trader", MobCategory.CREATURE);
    public static final EntityType WARDEN = register("warden", MobCategory.MONSTER);
    public static final EntityType WIND_CHARGE = register("wind_charge", MobCategory.MISC);
    public static final EntityType WITCH = register("witch", MobCategory.MONSTER);
    public static final EntityType WITHER = register("wither", MobCategory.MONSTER);
    public static final EntityType WITHER_SKELETON = register("wither_skeleton", MobCategory.MONSTER);
    public static final EntityType WITHER_SKULL = register("wither_skull", MobCategory.MISC);
    public static final EntityType WOLF = register("wolf", MobCategory.CREATURE);
    public static final EntityType ZOGLIN = register("zoglin", MobCategory.MONSTER);
    public static final EntityType ZOMBIE = register("zombie", MobCategory.MONSTER);
    public static final EntityType ZOMBIE_HORSE = register("zombie_horse", MobCategory.CREATURE);
    public static final EntityType ZOMBIE_VILLAGER = register("zombie_villager", MobCategory.MONSTER);
    public static final EntityType ZOMBIFIED_PIGLIN = register("zombified_piglin", MobCategory.MONSTER);
    public static final EntityType bR = register("br", MobCategory.MISC);
    public static final EntityType bS = register("bs", MobCategory.MISC);
    public static final EntityType bT = register("bt", MobCategory.MISC);
    public static final EntityType bU = register("bu", MobCategory.MISC);

    private final MobCategory category;
    private final EntityDimensions dimensions = EntityDimensions.scalable(0.6f, 1.8f);

    public EntityType(MobCategory category) {
        this.category = category;
    }

    private static EntityType register(String name, MobCategory category) {
        EntityType type = new EntityType(category);
        BuiltInRegistries.ENTITY_TYPE.register(ResourceKey.create(Registries.ENTITY_TYPE, ResourceLocation.withDefaultNamespace(name)), type, RegistrationInfo.BUILT_IN);
        return type;
    }

    public MobCategory getCategory() { return category; }

    /** A new entity of this type in the level (a plain entity: the stand-in has no per-type classes). */
    public T create(net.minecraft.world.level.Level level, EntitySpawnReason reason) {
        return (T) new Entity(this, level);
    }

    public T a(net.minecraft.world.level.Level level, EntitySpawnReason reason) { return create(level, reason); }

    public EntityDimensions getDimensions() { return dimensions; }

    @Override
    public String toString() {
        ResourceLocation key = BuiltInRegistries.ENTITY_TYPE.getKey(this);
        return key == null ? "entity" : key.toString();
    }
}
