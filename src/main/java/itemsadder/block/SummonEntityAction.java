package itemsadder.block;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.event.Event;
import org.jetbrains.annotations.Nullable;

/**
 * The summon_entity action of a custom entity: spawns another custom entity where this one is,
 * unless its chunk already holds max_per_chunk of them.
 */
public class SummonEntityAction extends AbstractRecipeComponent {
    public final String entityId;
    @Nullable
    public final Integer maxPerChunk;

    protected SummonEntityAction(Builder builder) {
        super(builder);
        this.entityId = builder.entityId;
        this.maxPerChunk = builder.maxPerChunk;
    }

    public static Builder builder(String entityId) {
        return new Builder(entityId);
    }

    @Override
    public TransformResult check(Event event, ModeledEntity modeledEntity) {
        Location location = modeledEntity.getLastLocation();
        if (location == null || location.getWorld() == null) {
            return TransformResult.failure();
        }
        if (maxPerChunk != null) {
            Chunk chunk = location.getChunk();
            long count = EntityManager.getInstance().getRenderers().stream()
                    .filter(renderer -> entityId.equals(renderer.getNamespacedId()))
                    .filter(renderer -> renderer.getLastLocation() != null && renderer.getLastLocation().getChunk().equals(chunk))
                    .count();
            if (count >= maxPerChunk) {
                return TransformResult.failure();
            }
        }
        return EntityManager.getInstance().spawnAtLocation(entityId, location, false) != null ? TransformResult.success() : TransformResult.failure();
    }

    /**
     * Builder of SummonEntityAction.
     */
    public static class Builder extends AbstractEntityEventActionBuilder {
        final String entityId;
        @Nullable
        Integer maxPerChunk;

        Builder(String entityId) {
            this.entityId = entityId;
        }

        public Builder maxPerChunk(@Nullable Integer maxPerChunk) {
            this.maxPerChunk = maxPerChunk;
            return this;
        }

        public Builder permission(@Nullable String permission) {
            this.setPermission(permission);
            return this;
        }

        public Builder delay(@Nullable Long delay) {
            this.setDelay(delay);
            return this;
        }

        public Builder flowModifier(@Nullable FlowModifier flowModifier) {
            this.setFlowModifier(flowModifier);
            return this;
        }

        public Builder name(String name) {
            this.setKey(name);
            return this;
        }

        @Override
        protected Builder self2() {
            return this;
        }

        @Override
        public SummonEntityAction build2() {
            return new SummonEntityAction(this);
        }

        @Override
        public SummonEntityAction build() {
            return build2();
        }
    }
}
