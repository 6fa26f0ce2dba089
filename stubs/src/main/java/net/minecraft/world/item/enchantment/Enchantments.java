// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Enchantments {
    public static final ResourceKey<Enchantment> UNBREAKING = ResourceKey.create(ResourceKey.<Enchantment>createRegistryKey(ResourceLocation.withDefaultNamespace("enchantment")), ResourceLocation.withDefaultNamespace("unbreaking"));
    /** A key under the name an obfuscated caller reads. */
    public static final ResourceKey<Enchantment> n = UNBREAKING;
}
