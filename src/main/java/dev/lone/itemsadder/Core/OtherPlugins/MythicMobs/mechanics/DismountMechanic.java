/*
 * Implements a MythicMobs mechanic that removes seats from the ItemsAdder model on the casting
 * mob. The constructor reads either all=true, which clears every seat, or a comma-separated bones
 * list naming the bones whose seats are removed. castAtEntity resolves the model, applies one of
 * the two modes and maps the outcome to a SkillResult.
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
import itemsadder.block.MountController;
import itemsadder.block.PluginLogger;

import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;

public class DismountMechanic extends SkillMechanic implements ITargetedEntitySkill {
  private final String[] seatsNames;
  private final boolean all;

  public DismountMechanic(CustomMechanic holder, String line, MythicLineConfig mlc) {
    super(holder.getManager(), line, mlc);
    this.setAsyncSafe(false);

    // A list like "seat1,seat2" splits into two names; a single name becomes a one-element array,
    // and a missing option leaves the array null.
    String boneNames = mlc.getString(new String[]{"bones"});
    if (boneNames == null) {
      this.seatsNames = null;
    } else if (boneNames.contains(",")) {
      this.seatsNames = boneNames.split(",");
    } else {
      this.seatsNames = new String[]{boneNames};
    }

    this.all = mlc.getBoolean("all");
  }

  @Override
  public SkillResult castAtEntity(SkillMetadata skillMetadata, AbstractEntity abstractEntity) {
    final Entity entity = BukkitAdapter.adapt(skillMetadata.getCaster().getEntity());
    if (!(entity instanceof LivingEntity)) {
      PluginLogger.error("Error loading MythicMobs entity: " + entity.getName() + ". You must use only living entities. For example: ZOMBIE, SKELETON...");
      return SkillResult.INVALID_TARGET;
    }

    ModeledEntity modeledEntity = EntityManager.getInstance().getRenderer(entity);

    if (modeledEntity != null) {
      // all takes precedence over the bone list.
      if (all) {
        EntityManager.getInstance().removeSeats(modeledEntity);
        return SkillResult.SUCCESS;
      } else if (seatsNames != null) {
        // Each listed bone is checked
        boolean removed = false;
        for (String seatsName : seatsNames) {
          MountController seat = modeledEntity.getSeatOfBone(seatsName);
          if (seat != null) {
            // A seat is removed only when the skill's target is a living entity; otherwise the
            // whole cast stops as an invalid config.
            if (abstractEntity.getBukkitEntity() instanceof LivingEntity) {
              EntityManager.getInstance().removeSeat(seat);
              removed = true;
            } else
              return SkillResult.INVALID_CONFIG;
          }
        }
        // The cast succeeds if any listed bone had a seat; if none did, the list is reported as an
        // invalid config.
        if (removed)
          return SkillResult.SUCCESS;
        // An empty list, such as bones="," which splits into no names, falls through to a failed
        // condition.
        if (seatsNames.length > 0)
          return SkillResult.INVALID_CONFIG;
      } else {
        return SkillResult.INVALID_CONFIG;
      }
      return SkillResult.CONDITION_FAILED;
    }

    String err = entity.getUniqueId() + " " + entity.getName() + " - " + entity.getLocation();
    PluginLogger.warn("Warning: MythicMobs entity " + err + " is not a custom entity!");
    return SkillResult.INVALID_TARGET;
  }
}
