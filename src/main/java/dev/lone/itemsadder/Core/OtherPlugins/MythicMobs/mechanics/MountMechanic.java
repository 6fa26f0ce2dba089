/*
 * Lets a MythicMobs skill seat its target entity on a named bone seat of the caster's ItemsAdder
 * model. The bone, lock and control options are read once, when the skill line is parsed. They are
 * applied on each cast to the MountController found on the caster's ModeledEntity. Each failed
 * lookup ends the cast with a SkillResult and does not mount the target.
 */
package dev.lone.itemsadder.Core.OtherPlugins.MythicMobs.mechanics;

import dev.lone.itemsadder.Core.OtherPlugins.MythicMobs.MythicMobsHook;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.skills.mechanics.CustomMechanic;

import itemsadder.block.EntityManager;
import itemsadder.block.ModeledEntity;
import itemsadder.block.MountController;
import itemsadder.block.PluginLogger;

import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.jetbrains.annotations.Nullable;

public class MountMechanic extends SkillMechanic implements ITargetedEntitySkill {
    private final String seatName;
    /**
     * Null means the option was absent from the skill line, so the seat's own lock or control
     * setting is left unchanged.
     */
    @Nullable
    private final Boolean locked, control;

    public MountMechanic(CustomMechanic holder, String line, MythicLineConfig mlc) {
        super(holder.getManager(), line, mlc);
        // Marked not async-safe because the cast reads and changes Bukkit entities and seat state.
        this.setAsyncSafe(false);

        // An absent "bone" option leaves this null, and each later cast then returns
        // INVALID_CONFIG.
        seatName = mlc.getString(new String[]{"bone"});
        // Either "locked" or "lock" sets this option; the result may be null.
        locked = MythicMobsHook.getBoolean(mlc, new String[]{"locked", "lock"});
        control = MythicMobsHook.getBoolean(mlc, new String[]{"control"});
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        // The caster must be the modeled entity that owns the seat, and the skill target is the
        // rider.
        Entity entity = BukkitAdapter.adapt(data.getCaster().getEntity());
        if (!(entity instanceof LivingEntity)) {
            PluginLogger.error("Error loading MythicMobs entity: " + entity.getName() + ". You must use only living entities. For example: ZOMBIE, SKELETON...");
            return SkillResult.INVALID_TARGET;
        }

        // A null renderer means the caster has no ItemsAdder model, so it has no seats.
        ModeledEntity modeledEntity = EntityManager.getInstance().getRenderer(entity);
        if (modeledEntity == null) {
            String entityIdentifier = entity.getUniqueId() + " " + entity.getName() + " - " + entity.getLocation();
            PluginLogger.warn("Warning: MythicMobs entity " + entityIdentifier + " is not a custom entity!");
            return SkillResult.INVALID_TARGET;
        }

        if (seatName == null)
            return SkillResult.INVALID_CONFIG;

        MountController seat = modeledEntity.getSeatOfBone(seatName);
        if (seat == null)
            return SkillResult.INVALID_CONFIG;

        // Only living targets can be added as passengers.
        if (!(target.getBukkitEntity() instanceof LivingEntity))
            return SkillResult.INVALID_CONFIG;
        // Lock is applied before the passenger is added, and control is applied after it.
        if (locked != null) {
            seat.setLocked(locked);
        }
        EntityManager.getInstance().addPassenger((LivingEntity) target.getBukkitEntity(), seat);
        if (control != null) {
            seat.setCanControl(control);
        }

        return SkillResult.SUCCESS;
    }
}
