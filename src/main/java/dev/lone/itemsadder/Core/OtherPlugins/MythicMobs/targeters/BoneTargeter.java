/*
 * Resolves a MythicMobs location target to the current position of one named bone on the caster's
 * ItemsAdder model. The result is either a single location in the caster's world or an empty list
 * when the caster is not living, has no model, or lacks the bone.
 */
package dev.lone.itemsadder.Core.OtherPlugins.MythicMobs.targeters;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.targeters.ILocationTargeter;
import io.lumine.mythic.bukkit.BukkitAdapter;

import itemsadder.block.EntityManager;
import itemsadder.block.ModelBone;
import itemsadder.block.ModeledEntity;
import itemsadder.block.PluginLogger;

import java.util.Collection;
import java.util.Collections;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;

public class BoneTargeter implements ILocationTargeter {
    private final String boneName;

    public BoneTargeter(MythicLineConfig mlc) {
        // Read once from the "bone" option; it is not checked for null here, so an absent option
        // reaches getBone as null.
        boneName = mlc.getString(new String[]{"bone"});
    }

    @Override
    public Collection getLocations(SkillMetadata data) {
        Entity entity = BukkitAdapter.adapt(data.getCaster().getEntity());
        if (!(entity instanceof LivingEntity)) {
            PluginLogger.error("Error loading MythicMobs entity: " + entity.getName() + ". You must use only living entities. For example: ZOMBIE, SKELETON...");
            return Collections.emptyList();
        }

        ModeledEntity modeledEntity = EntityManager.getInstance().getRenderer(entity);
        if (modeledEntity == null) {
            String entityIdentifier = entity.getUniqueId() + " " + entity.getName() + " - " + entity.getLocation();
            PluginLogger.warn("Warning: MythicMobs entity " + entityIdentifier + " is not a custom entity!");
            return Collections.emptyList();
        }

        // An unknown bone name is logged with the model's namespaced id rather than the bone name.
        ModelBone bone = modeledEntity.getBone(boneName);
        if (bone == null) {
            PluginLogger.warn("[Mythicmobs] Warning: Unknown bone name for entity " + modeledEntity.getNamespacedId());
            return Collections.emptyList();
        }

        // The array holds x, y and z in that order, and it is paired with the caster's world
        // because the bone carries no world.
        double[] coordinates = bone.clientEntity.getRootPosition();

        return Collections.singletonList(BukkitAdapter.adapt(new Location(entity.getWorld(), coordinates[0], coordinates[1], coordinates[2])));
    }
}
