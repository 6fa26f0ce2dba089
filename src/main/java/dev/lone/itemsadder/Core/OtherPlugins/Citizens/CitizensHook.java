package dev.lone.itemsadder.Core.OtherPlugins.Citizens;

import itemsadder.block.ModeledEntity;
import itemsadder.block.SchedulerUtils;

import net.citizensnpcs.api.CitizensAPI;
import net.citizensnpcs.api.npc.NPC;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Custom entity models on Citizens NPCs (CustomEntityTrait).
 */
public class CitizensHook {
    private static boolean registered;

    public static boolean isRegistered() {
        return registered;
    }

    public static void register() {
        registered = true;
        reload();
    }

    public static void unregister() {
        registered = false;
        for (NPC npc : CitizensAPI.getNPCRegistry()) {
            CustomEntityTrait trait = npc.getTraitNullable(CustomEntityTrait.class);
            if (trait != null) {
                trait.onDespawn();
            }
        }
    }

    /**
     * Spawns the models of every spawned NPC with the trait again.
     */
    public static void reload() {
        for (NPC npc : CitizensAPI.getNPCRegistry()) {
            CustomEntityTrait trait = npc.getTraitNullable(CustomEntityTrait.class);
            if (trait != null && npc.isSpawned()) {
                trait.onDespawn();
                trait.spawnRenderer();
            }
        }
    }

    public static boolean isNPC(@Nullable Entity entity) {
        return entity != null && CitizensAPI.getNPCRegistry().isNPC(entity);
    }

    public static Collection<String> getNpcsIds() {
        List<String> ids = new ArrayList<>();
        for (NPC npc : CitizensAPI.getNPCRegistry()) {
            ids.add(String.valueOf(npc.getId()));
        }
        return ids;
    }

    @Nullable
    public static ModeledEntity getSelectedNpcEntityRenderer(CommandSender sender) {
        NPC npc = CitizensAPI.getDefaultNPCSelector().getSelected(sender);
        if (npc == null) return null;
        CustomEntityTrait trait = npc.getTraitNullable(CustomEntityTrait.class);
        return trait == null ? null : trait.getRenderer();
    }

    /**
     * Saves the NPCs (and their traits) to Citizens' store, off the main thread when async.
     */
    public static void saveAll(boolean async) {
        if (async) {
            SchedulerUtils.runAsync(() -> CitizensAPI.getNPCRegistry().saveToStore());
        } else {
            CitizensAPI.getNPCRegistry().saveToStore();
        }
    }

    public static void respawn(NPC npc) {
        if (!npc.isSpawned()) return;
        Location location = npc.getStoredLocation();
        npc.despawn();
        npc.spawn(location);
    }
}
