package itemsadder.block;

import lombok.Generated;

import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.jetbrains.annotations.Nullable;

public class HurtByTargetEntry {
    EntityType entityType;
    @Nullable
    TargetSelector selector;

    public boolean test(LivingEntity seeker, LivingEntity target) {
        if (entityType != null && target.getType() != entityType) {
            return false;
        }
        return selector == null || selector.test(seeker, target);
    }

    @Generated
    HurtByTargetEntry(EntityType entityType, @Nullable TargetSelector selector) {
        this.entityType = entityType;
        this.selector = selector;
    }

    @Generated
    public static HurtByTargetEntryBuilder builder() {
        return new HurtByTargetEntryBuilder();
    }
}
