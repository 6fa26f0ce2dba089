// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.world.item.component;

import java.util.Optional;
import java.util.UUID;

import com.mojang.authlib.properties.PropertyMap;

public record ResolvableProfile(Optional<String> name, Optional<UUID> id, PropertyMap properties) {
}
