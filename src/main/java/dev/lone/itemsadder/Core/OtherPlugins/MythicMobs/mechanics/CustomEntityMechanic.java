/*
 * Implements a MythicMobs mechanic that puts an ItemsAdder model on the casting mob, or reuses the
 * one it already has, and then sets its animations. Options are read once in the constructor.
 * castAtEntity spawns or finds the ModeledEntity, assigns any configured idle, walk, attack and
 * death animations, and finally stops the animator or plays a one-off animation. Without an id,
 * model, entity or playerskin option the mechanic only edits an existing model.
 */
package dev.lone.itemsadder.Core.OtherPlugins.MythicMobs.mechanics;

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
import itemsadder.block.PluginLogger;

import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;

public class CustomEntityMechanic extends SkillMechanic implements ITargetedEntitySkill {
    /**
     * Null when no model id and no player skin are configured; castAtEntity then only looks up an
     * existing model.
     */
    private final String namespacedId;
    private final String playerSkin;
    private final String animationPlay;
    private final boolean animationStop;
    private final String animationIdle;
    private final String animationWalk;
    private final String animationAttack;
    private final String animationDeath;

    public CustomEntityMechanic(CustomMechanic holder, String line, MythicLineConfig mlc) {
        super(holder.getManager(), line, mlc);
        this.setAsyncSafe(false);

        this.playerSkin = mlc.getString(new String[]{"playerskin"}, null, new String[]{});
        // A player skin forces the internal player model id, and any id, model or entity options
        // are then ignored.
        if (this.playerSkin == null)
            namespacedId = mlc.getString(new String[]{"id", "model", "entity"});
        else
            namespacedId = "_iainternal:player";
        animationPlay = mlc.getString(new String[]{"play"});
        animationStop = mlc.getBoolean("stop");
        animationIdle = mlc.getString("idle");
        animationWalk = mlc.getString("walk");
        animationAttack = mlc.getString("attack");
        animationDeath = mlc.getString("death");
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata skillMetadata, AbstractEntity abstractEntity) {
        final Entity entity = BukkitAdapter.adapt(skillMetadata.getCaster().getEntity());
        if (!(entity instanceof LivingEntity)) {
            PluginLogger.error("Error loading MythicMobs entity: " + entity.getName() + ". You must use only living entities. For example: ZOMBIE, SKELETON...");
            return SkillResult.INVALID_TARGET;
        }

        ModeledEntity modeledEntity;

        // Async stays switched off while the model is applied and for the animation steps that
        // follow.
        this.setAsyncSafe(false);
        if (namespacedId != null) {
            // The id must be a known custom entity; an unknown id is logged and reported as a
            // failed condition before anything is spawned.
            if (!EntityManager.getInstance().entitiesById.containsKey(namespacedId)) {
                PluginLogger.error("Unknown custom entity id '" + namespacedId + "' in MythicMobs config.");
                return SkillResult.CONDITION_FAILED;
            }
            modeledEntity = EntityManager.getInstance().spawnOnEntitySkin(namespacedId, this.playerSkin, (LivingEntity) entity, true, true, false, true);
        } else {
            modeledEntity = EntityManager.getInstance().getRenderer(entity);
        }
        this.setAsyncSafe(false);



        if (modeledEntity != null) {
            // Each animation slot is replaced only when its option is set, with the animation
            // looked up by name on this model.
            if (this.animationIdle != null) modeledEntity.setIdleAnimation(modeledEntity.findAnimation(animationIdle));
            if (this.animationWalk != null) modeledEntity.setWalkAnimation(modeledEntity.findAnimation(animationWalk));
            if (this.animationAttack != null)
                modeledEntity.setAttackAnimation(modeledEntity.findAnimation(animationAttack));
            if (this.animationDeath != null) modeledEntity.setDeathAnimation(modeledEntity.findAnimation(animationDeath));

            // When stop is true it wins over play, because the play branch is reached only when
            // stop is false.
            if (animationStop) {
                modeledEntity.getAnimator().finish(false, true);
            } else if (this.animationPlay != null) {
                modeledEntity.playAnim(animationPlay, 0);
            }
            return SkillResult.SUCCESS;
        }

        // Reached only when no model could be found or spawned; the warning includes the entity's
        // id, name and location.
        String err = entity.getUniqueId() + " " + entity.getName() + " - " + entity.getLocation();
        PluginLogger.warn("Warning: MythicMobs entity " + err + " is not a custom entity!");
        return SkillResult.INVALID_TARGET;
    }
}
