package itemsadder.block;

import lombok.Generated;

import org.bukkit.entity.EntityType;
import org.jetbrains.annotations.Nullable;

@Generated
public class HurtByTargetEntryBuilder {
    @Generated
    private EntityType entityType;
    @Generated
    private TargetSelector selector;

    @Generated
    HurtByTargetEntryBuilder() {
    }

    @Generated
    public HurtByTargetEntryBuilder setEntityType(EntityType entityType) {
        this.entityType = entityType;
        return this;
    }

    @Generated
    public HurtByTargetEntryBuilder setSelector(@Nullable TargetSelector selector) {
        this.selector = selector;
        return this;
    }

    @Generated
    public HurtByTargetEntry build() {
        return new HurtByTargetEntry(this.entityType, this.selector);
    }

    @Generated
    @Override
    public String toString() {
        return "HurtByTargetGoal.Entry.EntryBuilder(type=" + this.entityType + ", selector=" + this.selector + ")";
    }
}
