// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceKey;

public interface RegistryAccess {
    RegistryAccess EMPTY = new Simple();

    <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key);

    default <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key) { return registry(key).orElseThrow(); }

    default <E> Registry<E> lookupOrThrow(ResourceKey<? extends Registry<? extends E>> key) { return registryOrThrow(key); }

    default <E> Registry<E> e(ResourceKey<? extends Registry<? extends E>> key) { return registryOrThrow(key); }

    default <E> Registry<E> f(ResourceKey<? extends Registry<? extends E>> key) { return registryOrThrow(key); }

    /** Keeps one registry per key, made empty on first use. */
    class Simple implements RegistryAccess {
        private final Map<ResourceKey<?>, Registry<?>> registries = new HashMap<>();

        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public synchronized <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key) {
            Registry<?> builtIn = net.minecraft.core.registries.BuiltInRegistries.byKey(key);
            if (builtIn != null) return Optional.of((Registry<E>) builtIn);
            return Optional.of((Registry<E>) registries.computeIfAbsent(key, k -> {
                MappedRegistry registry = new MappedRegistry(k);
                // the game's biomes: the flat world's plains
                if (k.equals(net.minecraft.core.registries.Registries.BIOME)) {
                    registry.register(ResourceKey.create(net.minecraft.core.registries.Registries.BIOME, net.minecraft.resources.ResourceLocation.withDefaultNamespace("plains")),
                            new net.minecraft.world.level.biome.Biome(), RegistrationInfo.BUILT_IN);
                }
                return registry;
            }));
        }
    }
}
