package itemsadder.block;

import java.util.Objects;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Generated;
import lombok.Getter;

import org.bukkit.NamespacedKey;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.entity.EnderDragon;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.jetbrains.annotations.Nullable;

@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class EntitySettings {
    public final EntityModel model;
    @Getter
    @Nullable
    public final ConfigFile configFile;
    public final String displayName;
    public final boolean hasBossbar;
    public final EntityType entityType;
    BarStyle bossBarStyle;
    BarColor bossBarColor;
    public boolean jumpOnAttack;
    // null = use base
    @Nullable
    public Double maxHealth;
    @Nullable
    Float flyingSpeed;
    @Nullable
    Double movementSpeed;
    public final boolean silent;
    public final boolean canSunBurn, canDropLoot, mountOnInteract, shadow, invulnerable, gravity, ai;
    public final EntityActionRegistry actionHandler = new EntityActionRegistry(this);
    public final EntityGoals effectHandler = new EntityGoals(this);
    public final double eyesHeight;
    @Nullable
    public final SoundSet soundAmbient;
    @Nullable
    public final String soundAttack, soundHurt, soundDeath;
    @Nullable
    public final String allActionsPermission;

    public String getModelId() {
        return model.getNamespacedID();
    }
    
    public void apply(@Nullable LivingEntity ent, @Nullable String fallbackName, boolean fullApply) {
        if (ent == null) return;
        
        EntityManager.setCustomEntityId(ent, model.getNamespacedID());
        if (fallbackName != null) EntityManager.setPlayerSkinKey(ent, fallbackName);

        if (ent instanceof EnderDragon) ((EnderDragon) ent).setPhase(EnderDragon.Phase.CIRCLING);

        if (flyingSpeed != null && flyingSpeed >= 0) {
            EntityHelper.getApi().setAttribute(ent, NamespacedKey.minecraft("generic.flying_speed"), flyingSpeed.floatValue());
        }

        if (movementSpeed != null && movementSpeed >= 0) {
            EntityHelper.getApi().setAttribute(ent, NamespacedKey.minecraft("generic.movement_speed"), movementSpeed.doubleValue());
        }
        
        if (ent.getType() == EntityType.WITHER || ent.getType() == EntityType.ENDER_DRAGON) {
            ent.setCustomName(displayName);
        }
        if (maxHealth != null && maxHealth > 0) {
            ent.setMaxHealth(maxHealth);
            if (fullApply) ent.setHealth(maxHealth);
        }
        
        if (!fullApply || silent) ent.setSilent(silent);
        if (!fullApply || invulnerable) ent.setInvulnerable(invulnerable);
        if (!fullApply || !gravity) ent.setGravity(gravity);
        if (!fullApply || !ai) ent.setAI(ai);
        if (hasBossbar && entityType != EntityType.WITHER && entityType != EntityType.ENDER_DRAGON) {
            
        }
    }

    @Nullable
    public Animation getAnimation(String animationName) {
        return model.animationsByName.get(animationName);
    }

    public double getMovementSpeed() {
        return Objects.requireNonNullElse(movementSpeed, 0.23);
    }

    public float getFlyingSpeed() {
        return Objects.requireNonNullElse(flyingSpeed, 0f);
    }
    
    public void handleAction(Entity friendOrFoe, EntityAction entityAction, Transformer context) {
        actionHandler.runActions(friendOrFoe, entityAction, context);
    }

    @Generated
    static BarStyle defaultBossBarStyle() {
        return BarStyle.SEGMENTED_6;
    }

    @Generated
    static BarColor defaultBossBarColor() {
        return BarColor.PURPLE;
    }

    @Generated
    static double defaultEyesHeight() {
        return 0.25d;
    }

    @Generated
    public static EntitySettingsBuilder builder() {
        return new EntitySettingsBuilder();
    }
}
