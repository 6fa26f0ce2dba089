// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
// The versioned callers put values of other types under the same names, so only CUSTOM_DATA is typed.
package net.minecraft.core.component;

import net.minecraft.world.item.component.CustomData;

public class DataComponents {
    public static final DataComponentType<CustomData> CUSTOM_DATA = new DataComponentType<>("custom_data");
    public static final DataComponentType<Object> ATTRIBUTE_MODIFIERS = new DataComponentType<>("attribute_modifiers");
    public static final DataComponentType<Object> CAN_BREAK = new DataComponentType<>("can_break");
    public static final DataComponentType<Object> CAN_PLACE_ON = new DataComponentType<>("can_place_on");
    public static final DataComponentType<Object> CONSUMABLE = new DataComponentType<>("consumable");
    public static final DataComponentType<Object> CONTAINER = new DataComponentType<>("container");
    public static final DataComponentType<Object> CUSTOM_MODEL_DATA = new DataComponentType<>("custom_model_data");
    public static final DataComponentType<Object> CUSTOM_NAME = new DataComponentType<>("custom_name");
    public static final DataComponentType<Object> DAMAGE = new DataComponentType<>("damage");
    public static final DataComponentType<Object> DYED_COLOR = new DataComponentType<>("dyed_color");
    public static final DataComponentType<Object> ENCHANTMENTS = new DataComponentType<>("enchantments");
    public static final DataComponentType<Object> ENCHANTMENT_GLINT_OVERRIDE = new DataComponentType<>("enchantment_glint_override");
    public static final DataComponentType<Object> EQUIPPABLE = new DataComponentType<>("equippable");
    public static final DataComponentType<Object> FIREWORKS = new DataComponentType<>("fireworks");
    public static final DataComponentType<Object> FIREWORK_EXPLOSION = new DataComponentType<>("firework_explosion");
    public static final DataComponentType<Object> FIRE_RESISTANT = new DataComponentType<>("fire_resistant");
    public static final DataComponentType<Object> FOOD = new DataComponentType<>("food");
    public static final DataComponentType<Object> GLIDER = new DataComponentType<>("glider");
    public static final DataComponentType<Object> HIDE_ADDITIONAL_TOOLTIP = new DataComponentType<>("hide_additional_tooltip");
    public static final DataComponentType<Object> HIDE_TOOLTIP = new DataComponentType<>("hide_tooltip");
    public static final DataComponentType<Object> INTANGIBLE_PROJECTILE = new DataComponentType<>("intangible_projectile");
    public static final DataComponentType<Object> ITEM_MODEL = new DataComponentType<>("item_model");
    public static final DataComponentType<Object> ITEM_NAME = new DataComponentType<>("item_name");
    public static final DataComponentType<Object> JUKEBOX_PLAYABLE = new DataComponentType<>("jukebox_playable");
    public static final DataComponentType<Object> LOCK = new DataComponentType<>("lock");
    public static final DataComponentType<Object> LODESTONE_TRACKER = new DataComponentType<>("lodestone_tracker");
    public static final DataComponentType<Object> LORE = new DataComponentType<>("lore");
    public static final DataComponentType<Object> MAP_DECORATIONS = new DataComponentType<>("map_decorations");
    public static final DataComponentType<Object> MAP_POST_PROCESSING = new DataComponentType<>("map_post_processing");
    public static final DataComponentType<Object> OMINOUS_BOTTLE_AMPLIFIER = new DataComponentType<>("ominous_bottle_amplifier");
    public static final DataComponentType<Object> POTION_CONTENTS = new DataComponentType<>("potion_contents");
    public static final DataComponentType<Object> PROFILE = new DataComponentType<>("profile");
    public static final DataComponentType<Object> RARITY = new DataComponentType<>("rarity");
    public static final DataComponentType<Object> STORED_ENCHANTMENTS = new DataComponentType<>("stored_enchantments");
    public static final DataComponentType<Object> TOOL = new DataComponentType<>("tool");
    public static final DataComponentType<Object> TOOLTIP_DISPLAY = new DataComponentType<>("tooltip_display");
    public static final DataComponentType<Object> TRIM = new DataComponentType<>("trim");
    public static final DataComponentType<Object> UNBREAKABLE = new DataComponentType<>("unbreakable");
    public static final DataComponentType<Object> USE_COOLDOWN = new DataComponentType<>("use_cooldown");
    public static final DataComponentType<Object> WRITABLE_BOOK_CONTENT = new DataComponentType<>("writable_book_content");
    public static final DataComponentType<Object> WRITTEN_BOOK_CONTENT = new DataComponentType<>("written_book_content");
    public static final DataComponentType<Object> ag = new DataComponentType<>("ag");
    public static final DataComponentType<Object> ak = new DataComponentType<>("ak");
    public static final DataComponentType<Object> au = new DataComponentType<>("au");
}
