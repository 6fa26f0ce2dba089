/*
 * Bridges ItemsAdder into MythicMobs by listening to its load events, so mechanic, drop and
 * targeter lines that name ItemsAdder features get ItemsAdder implementations registered on the
 * event. A single lazily created instance is the Bukkit listener. reload and unregister act only
 * once that instance exists, which register ensures through inst(). The static helpers return null
 * for absent config properties, so mechanics can tell an unset value apart from false or zero.
 */
package dev.lone.itemsadder.Core.OtherPlugins.MythicMobs;

import dev.lone.itemsadder.Core.OtherPlugins.MythicMobs.drops.CustomItemDrop;
import dev.lone.itemsadder.Core.OtherPlugins.MythicMobs.mechanics.BoneMechanic;
import dev.lone.itemsadder.Core.OtherPlugins.MythicMobs.mechanics.CustomEntityMechanic;
import dev.lone.itemsadder.Core.OtherPlugins.MythicMobs.mechanics.DismountMechanic;
import dev.lone.itemsadder.Core.OtherPlugins.MythicMobs.mechanics.MountMechanic;
import dev.lone.itemsadder.Core.OtherPlugins.MythicMobs.targeters.BoneTargeter;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.bukkit.events.MythicDropLoadEvent;
import io.lumine.mythic.bukkit.events.MythicMechanicLoadEvent;
import io.lumine.mythic.bukkit.events.MythicTargeterLoadEvent;
import io.lumine.mythic.core.skills.SkillMechanic;

import itemsadder.block.CustomItem;
import itemsadder.block.EventRegistrar;
import itemsadder.block.ItemRegistry;
import itemsadder.block.PluginLogger;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.Nullable;

public class MythicMobsHook implements Listener {
    /**
     * Created on the first inst() call; reload and unregister treat it as the sign that the hook
     * has been set up.
     */
    private static MythicMobsHook instance;

    public static MythicMobsHook inst() {
        if (instance == null)
            instance = new MythicMobsHook();
        return instance;
    }

    public void register(Plugin plugin) {
        EventRegistrar.register(inst(), plugin);
    }

    public static void reload() {
        if (instance != null) {
            try {
                // Issues the reload as a console command; a failure is caught and logged as two
                // warnings instead of propagating.
                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "mythicmobs reload");
            } catch (Exception e) {
                PluginLogger.warn("Failed to reload MythicMobs. Probably something is misconfigured in MythicMobs configs.");
                PluginLogger.warn("Try to run '/mythicmobs reload' manually to get more info.");
            }
        }
    }

    public void unregister() {
        if (instance != null)
            EventRegistrar.unregister(instance);
    }

    @EventHandler
    public void onMythicMechanicLoad(MythicMechanicLoadEvent e) {
        SkillMechanic toRegister = null;
        // Names are lowercased first, so "Bone", "BONE" and "bone" all match; an unknown name
        // leaves toRegister null and the event untouched.
        switch (e.getMechanicName().toLowerCase()) {
            case "customentity":
                toRegister = new CustomEntityMechanic(
                        e.getContainer(), e.getConfig().getLine(), e.getConfig());
                break;
            case "bone":
                toRegister = new BoneMechanic(
                        e.getContainer(), e.getConfig().getLine(), e.getConfig());
                break;
            case "mountentity":
                toRegister = new MountMechanic(
                        e.getContainer(), e.getConfig().getLine(), e.getConfig());
                break;
            case "dismountentity":
                toRegister = new DismountMechanic(
                        e.getContainer(), e.getConfig().getLine(), e.getConfig());
                break;
        }
        if (toRegister != null) {
            e.register(toRegister);
        }
    }

    @EventHandler
    public void onMythicDropLoad(MythicDropLoadEvent e) {
        // The drop's key is looked up as an ItemsAdder item id; keys that are not ItemsAdder items
        // are not registered here.
        final CustomItem customItem = ItemRegistry.getInstance().getItem(e.getConfig().getKey());
        if (customItem != null) {
            e.register(new CustomItemDrop(e.getConfig(), e.getContainer().getLine(), customItem));
        }
    }

    @EventHandler
    public void onMythicTargeterLoad(MythicTargeterLoadEvent e) {
        BoneTargeter toRegister = null;
        // Only "bone" is handled, matched regardless of case.
        switch (e.getTargeterName().toLowerCase()) {
            case "bone":
                toRegister = new BoneTargeter(e.getConfig());
                break;
        }
        if (toRegister != null)
            e.register(toRegister);
    }

    /**
     * A property counts as present only when its raw string value is non-null; the typed getters
     * below rely on this to return null for absent keys.
     */
    public static boolean hasProp(MythicLineConfig mlc, String prop) {
        return mlc.getString(prop) != null;
    }

    @Nullable
    public static Integer getInteger(MythicLineConfig conf, String prop) {
        return hasProp(conf, prop) ? conf.getInteger(prop) : null;
    }

    @Nullable
    public static Boolean getBoolean(MythicLineConfig conf, String prop) {
        return hasProp(conf, prop) ? conf.getBoolean(prop) : null;
    }

    /**
     * Tries each alias in order and returns the first present value: with {"color", "col"} and
     * only "col=5" set, "color" gives null and the result is 5.
     */
    @Nullable
    public static Integer getInteger(MythicLineConfig mlc, String[] props) {
        for (String prop : props) {
            Integer value = MythicMobsHook.getInteger(mlc, prop);
            if (value != null) return value;
        }
        return null;
    }

    /**
     * The same alias search for booleans; if none of the aliases is present the result is null,
     * not false.
     */
    @Nullable
    public static Boolean getBoolean(MythicLineConfig mlc, String[] props) {
        for (String prop : props) {
            Boolean value = MythicMobsHook.getBoolean(mlc, prop);
            if (value != null) return value;
        }
        return null;
    }
}
