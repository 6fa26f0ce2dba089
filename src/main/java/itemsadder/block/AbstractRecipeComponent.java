package itemsadder.block;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.jetbrains.annotations.Nullable;

/**
 * An action run by a custom entity's events. Each event kind has its own entry; by default they
 * all fall back to check.
 */
public abstract class AbstractRecipeComponent extends PermissionGate {
    protected AbstractRecipeComponent(AbstractEventActionBuilder builder) {
        super(builder);
    }

    /** Runs the action for the entity, with the player involved if any. */
    public TransformResult execute(Event event, ModeledEntity modeledEntity, @Nullable Player player) {
        return this.check(event, modeledEntity);
    }

    public TransformResult check(Event event, ModeledEntity modeledEntity) {
        return TransformResult.failure();
    }

    public TransformResult onPlayerInteract(PlayerInteractEvent event, ModeledEntity modeledEntity) {
        return this.check(event, modeledEntity);
    }

    public TransformResult onEntityDamageByEntity(EntityDamageByEntityEvent event, ModeledEntity modeledEntity) {
        return this.check(event, modeledEntity);
    }

    public TransformResult onEntityDamage(EntityDamageEvent event, ModeledEntity modeledEntity) {
        return this.check(event, modeledEntity);
    }

    public TransformResult onPlayerInteractEntity(PlayerInteractEntityEvent event, ModeledEntity modeledEntity) {
        return this.check(event, modeledEntity);
    }

    public TransformResult onProjectileHit(ProjectileHitEvent event, ModeledEntity modeledEntity) {
        return this.check(event, modeledEntity);
    }
}
