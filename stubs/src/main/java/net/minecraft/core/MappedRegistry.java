// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.core;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    // The plug-in finds some fields by their type and position (the sixth Map is the intrusive holders, the
    // first boolean the frozen flag), so the Map fields keep this order.
    private final Map<ResourceLocation, Holder.Reference<T>> byLocation = new LinkedHashMap<>();
    private final Map<ResourceKey<T>, Holder.Reference<T>> byKey = new HashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<ResourceKey<T>, RegistrationInfo> registrationInfos = new HashMap<>();
    private final Map<TagKey<T>, HolderSet.Named<T>> tags = new HashMap<>();
    private Map<T, Holder.Reference<T>> unregisteredIntrusiveHolders;
    private final Function<ResourceLocation, T> onDemand;
    public boolean frozen;

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this(key, null);
    }

    /** A registry whose unknown names are made on first look-up (items and blocks of any name). */
    public MappedRegistry(ResourceKey<? extends Registry<T>> key, Function<ResourceLocation, T> onDemand) {
        this.key = key;
        this.onDemand = onDemand;
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() { return key; }

    @SuppressWarnings("unchecked")
    public Holder.Reference<T> register(ResourceKey<T> key, T value, RegistrationInfo info) {
        Holder.Reference<T> intrusive = unregisteredIntrusiveHolders == null ? null : unregisteredIntrusiveHolders.remove(value);
        Holder.Reference<T> ref = new Holder.Reference<>(key, value);
        if (intrusive != null) ref.bindTags(intrusive.tags);
        byLocation.put(key.location(), ref);
        byKey.put(key, ref);
        byValue.put(value, ref);
        registrationInfos.put(key, info);
        return ref;
    }

    public Holder.Reference<T> createIntrusiveHolder(T value) {
        Holder.Reference<T> ref = new Holder.Reference<>(null, value);
        if (unregisteredIntrusiveHolders != null) unregisteredIntrusiveHolders.put(value, ref);
        return ref;
    }

    @Override
    public T getValue(ResourceLocation location) {
        Holder.Reference<T> ref = byLocation.get(location);
        if (ref == null && onDemand != null && location != null) {
            ref = register(ResourceKey.create(key, location), onDemand.apply(location), RegistrationInfo.BUILT_IN);
        }
        return ref == null ? null : ref.value();
    }

    @Override
    public ResourceLocation getKey(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref == null || ref.key() == null ? null : ref.key().location();
    }

    @Override
    public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> key) {
        getValue(key.location());
        return Optional.ofNullable(byLocation.get(key.location()));
    }

    @Override
    public Optional<HolderSet.Named<T>> getTag(TagKey<T> tag) {
        return Optional.of(tags.computeIfAbsent(tag, HolderSet.Named::new));
    }

    @Override
    public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref != null ? ref : Holder.direct(value);
    }

    public int getId(T value) {
        int i = 0;
        for (Holder.Reference<T> ref : byLocation.values()) {
            if (ref.value() == value) return i;
            i++;
        }
        return -1;
    }

    @Override
    public Iterator<T> iterator() {
        return byLocation.values().stream().map(Holder.Reference::value).iterator();
    }
}
