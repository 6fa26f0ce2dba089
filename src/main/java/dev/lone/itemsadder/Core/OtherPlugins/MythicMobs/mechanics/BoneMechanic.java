/*
 * Implements a MythicMobs mechanic that changes bones of the ItemsAdder model rendered on the
 * casting mob. The constructor reads the options once: either all bones or one bone by name, plus
 * optional visibility, colour and enchant values. castAtEntity finds the model for the caster and
 * applies each option that is set to the chosen bones through handle.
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
import itemsadder.block.ModelBone;
import itemsadder.block.ModeledEntity;
import itemsadder.block.PluginLogger;

import java.util.Map;

import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.jetbrains.annotations.Nullable;

public class BoneMechanic extends SkillMechanic implements ITargetedEntitySkill {
  /**
   * Each option stays null when it is absent from the line, and a null option leaves that bone
   * property unchanged.
   */
  @Nullable
  private final Boolean all;
  @Nullable
  private final String boneName;
  @Nullable
  private final Boolean visible;
  @Nullable
  private final Integer color;
  @Nullable
  private final Boolean enchant;

  public BoneMechanic(CustomMechanic holder, String line, MythicLineConfig mlc) {
    super(holder.getManager(), line, mlc);
    this.setAsyncSafe(false);

    // Aliases are tried in order, so "visible=true" and "vis=true" have the same effect.
    this.all = MythicMobsHook.getBoolean(mlc, new String[]{"all"});
    this.boneName = mlc.getString("name");
    this.visible = MythicMobsHook.getBoolean(mlc, new String[]{"visible", "vis"});
    this.color = MythicMobsHook.getInteger(mlc, new String[]{"color", "col"});
    this.enchant = MythicMobsHook.getBoolean(mlc, new String[]{"enchant", "ench"});
  }

  @Override
  public SkillResult castAtEntity(SkillMetadata skillMetadata, AbstractEntity abstractEntity) {
    // The caster's entity is adapted to Bukkit and must be living; otherwise an error is logged
    // and the target is reported invalid.
    final Entity entity = BukkitAdapter.adapt(skillMetadata.getCaster().getEntity());
    if (!(entity instanceof LivingEntity)) {
      PluginLogger.error("Error loading MythicMobs entity: " + entity.getName() + ". You must use only living entities. For example: ZOMBIE, SKELETON...");
      return SkillResult.INVALID_TARGET;
    }

    ModeledEntity modeledEntity = EntityManager.getInstance().getRenderer(entity);

    if (modeledEntity != null) {
      // all=true takes precedence over name; with neither set, or with a name that matches no
      // bone, the config is reported invalid.
      if (all != null && all) {
        for (Map.Entry<String, ModelBone> entry : modeledEntity.bonesByName.entrySet()) {
          handle(modeledEntity, entry.getValue());
        }
      } else if (boneName != null) {
        ModelBone bone = modeledEntity.getBone(boneName);
        if (bone != null) {
          handle(modeledEntity, bone);
        } else {
          return SkillResult.INVALID_CONFIG;
        }
      } else {
        return SkillResult.INVALID_CONFIG;
      }
      return SkillResult.SUCCESS;
    }

    // A dead caster without a model returns success with no warning; a living one without a model
    // is logged as not being a custom entity.
    if (entity.isDead()) return SkillResult.SUCCESS;

    String err = entity.getUniqueId() + " " + entity.getName() + " - " + entity.getLocation();
    PluginLogger.warn("Warning: MythicMobs entity " + err + " is not a custom entity!");
    return SkillResult.INVALID_TARGET;
  }

  private void handle(ModeledEntity renderer, ModelBone boneRenderer) {
    // Visibility is applied for the model's current viewers.
    if (this.visible != null) {
      boneRenderer.setViewers(renderer.getViewers(), this.visible);
    }
    if (this.enchant != null) {
      boneRenderer.setEnchanted(this.enchant);
    }
    if (this.color != null) {
      boneRenderer.setColor(this.color);
    }
  }
}
