// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.world.item.equipment;

import java.util.Optional;

import net.minecraft.core.HolderSet;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;

public record Equippable(EquipmentSlot slot, Optional<ResourceKey<EquipmentAsset>> assetId, Optional<HolderSet<EntityType<?>>> allowedEntities) {
    /** The builder, as the obfuscated callers name it (a). */
    public static a a(EquipmentSlot slot) { return new a(slot); }

    public static class a {
        private final EquipmentSlot slot;
        private Optional<ResourceKey<EquipmentAsset>> assetId = Optional.empty();
        private Optional<HolderSet<EntityType<?>>> allowedEntities = Optional.empty();

        a(EquipmentSlot slot) {
            this.slot = slot;
        }

        private net.minecraft.core.Holder<net.minecraft.sounds.SoundEvent> equipSound;
        private net.minecraft.resources.ResourceLocation cameraOverlay;
        private boolean dispensable = true;

        public a a(ResourceKey<EquipmentAsset> assetId) { this.assetId = Optional.of(assetId); return this; }
        public a a(net.minecraft.core.Holder<net.minecraft.sounds.SoundEvent> sound) { this.equipSound = sound; return this; }
        public a a(net.minecraft.resources.ResourceLocation overlay) { this.cameraOverlay = overlay; return this; }
        public a a(boolean dispensable) { this.dispensable = dispensable; return this; }
        private boolean swappable = true, damageOnHurt = true;
        public a b(boolean swappable) { this.swappable = swappable; return this; }
        public a b(net.minecraft.resources.ResourceLocation overlay) { this.cameraOverlay = overlay; return this; }
        public a c(boolean damageOnHurt) { this.damageOnHurt = damageOnHurt; return this; }
        @SuppressWarnings("unchecked")
        public a a(HolderSet<?> allowed) { this.allowedEntities = Optional.of((HolderSet<EntityType<?>>) allowed); return this; }
        public Equippable a() { return new Equippable(slot, assetId, allowedEntities); }
    }
}
