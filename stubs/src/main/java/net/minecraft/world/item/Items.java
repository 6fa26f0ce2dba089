// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class Items {
    public static final Item AIR = get("air");
    public static final Item CYAN_BANNER = get("cyan_banner");
    public static final Item HUSK_SPAWN_EGG = get("husk_spawn_egg");
    public static final Item MUSIC_DISC_CHIRP = get("music_disc_chirp");
    public static final Item PHANTOM_SPAWN_EGG = get("phantom_spawn_egg");
    public static final Item PITCHER_POD = get("pitcher_pod");
    public static final Item POTION = get("potion");
    public static final Item SHULKER_SPAWN_EGG = get("shulker_spawn_egg");
    public static final Item VINDICATOR_SPAWN_EGG = get("vindicator_spawn_egg");
    public static final Item WRITTEN_BOOK = get("written_book");

    private static Item get(String name) {
        return BuiltInRegistries.ITEM.getValue(ResourceLocation.withDefaultNamespace(name));
    }
}
