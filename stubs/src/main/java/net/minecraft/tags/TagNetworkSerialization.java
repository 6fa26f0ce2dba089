// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.tags;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.LayeredRegistryAccess;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;

public class TagNetworkSerialization {
    /** No tags travel in a stand-in: the payload map is empty. */
    public static Map<ResourceKey<? extends Registry<?>>, NetworkPayload> serializeTagsToNetwork(LayeredRegistryAccess registries) {
        return new HashMap<>();
    }

    public record NetworkPayload(Map<String, int[]> tags) {
    }
}
