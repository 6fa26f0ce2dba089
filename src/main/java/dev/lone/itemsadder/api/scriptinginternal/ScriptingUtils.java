/*
 * Static helpers for scripts. They send chat to players, either as plain text or as MiniMessage
 * parsed into an adventure Component. They log to the console and run a task on the server thread,
 * now or after a delay. They also do a checked cast and read or write typed values in a
 * PersistentDataContainer. Component messages use Paper's native send when available and are
 * converted to Bungee chat components otherwise. Every data accessor builds a fresh NamespacedKey
 * from the namespace and key strings, and each getter falls back to the caller's default when the
 * key is absent.
 */
package dev.lone.itemsadder.api.scriptinginternal;

import dev.lone.itemsadder.Main;

import itemsadder.block.ComponentConverter;
import itemsadder.block.ReflectionUtil;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/**
 * Main global scripting API.<br>
 */
public class ScriptingUtils {

    /**
     * With minimessage true the text is parsed into a Component and sent through the Component
     * overload, so tags render as formatting. With false the raw string, tags included, is sent
     * unchanged.
     */
    public static void msg(Player player, String message, boolean minimessage) {
        if (minimessage) {
            msg(player, ComponentConverter.parseMiniMessage(message));
        } else {
            player.sendMessage(message);
        }
    }

    public static void msg(Player player, String message) {
        player.sendMessage(message);
    }

    public static void msg(Player player, Component message) {
        // Paper players accept adventure Components directly. On other servers the component is
        // converted to Bungee chat components and sent through the spigot() view of the player.
        if (ReflectionUtil.isPaperServer()) {
            player.sendMessage(message);
        } else {
            player.spigot().sendMessage(ComponentConverter.toBungee(message));
        }
    }

    public static void log(String message) {
        Bukkit.getConsoleSender().sendMessage(message);
    }

    /**
     * The delay is in server ticks. A positive delay schedules the task that many ticks later, so
     * 20 is about one second at the normal 20 ticks per second. A delay of zero or less runs the
     * task on the next tick when called off the main thread. When already on the main thread it
     * runs synchronously before this method returns.
     */
    public static void _runDelayed(long delay, Runnable task) {
        if (delay > 0) {
            Bukkit.getScheduler().runTaskLater(Main.getPlugin2(), task, delay);
        } else if (!Bukkit.isPrimaryThread()) {
            Bukkit.getScheduler().runTask(Main.getPlugin2(), task);
        } else {
            task.run();
        }
    }

    /**
     * Null passes through for any class and a matching object is returned unchanged. Otherwise a
     * ClassCastException names both types: cast(String.class, 5) throws "Cannot cast
     * java.lang.Integer to java.lang.String".
     */
    public static Object cast(Class clazz, Object obj) {
        if (obj == null) {
            return null;
        }
        if (clazz.isInstance(obj)) {
            return obj;
        }
        throw new ClassCastException("Cannot cast " + obj.getClass().getName() + " to " + clazz.getName());
    }

    public static boolean hasData(PersistentDataContainer container, String namespace, String key) {
        // Checks for the key under any stored type. NamespacedKey rejects namespaces or keys with
        // invalid characters, such as uppercase letters or spaces, with IllegalArgumentException.
        return container.has(new NamespacedKey(namespace, key));
    }

    public static void removeData(PersistentDataContainer container, String namespace, String key) {
        container.remove(new NamespacedKey(namespace, key));
    }

    /**
     * Returns def when the key is absent. If the key holds a value of another type, Bukkit throws
     * IllegalArgumentException instead of returning the default.
     */
    public static byte getDataByte(PersistentDataContainer container, String namespace, String key, byte def) {
        return container.getOrDefault(new NamespacedKey(namespace, key), PersistentDataType.BYTE, def);
    }

    public static void setDataByte(PersistentDataContainer container, String namespace, String key, byte value) {
        // Overwrites whatever was stored under the key, even a value of a different type.
        container.set(new NamespacedKey(namespace, key), PersistentDataType.BYTE, value);
    }

    public static short getDataShort(PersistentDataContainer container, String namespace, String key, short def) {
        return container.getOrDefault(new NamespacedKey(namespace, key), PersistentDataType.SHORT, def);
    }

    public static void setDataShort(PersistentDataContainer container, String namespace, String key, short value) {
        container.set(new NamespacedKey(namespace, key), PersistentDataType.SHORT, value);
    }

    public static int getDataInt(PersistentDataContainer container, String namespace, String key, int def) {
        return container.getOrDefault(new NamespacedKey(namespace, key), PersistentDataType.INTEGER, def);
    }

    public static void setDataInt(PersistentDataContainer container, String namespace, String key, int value) {
        container.set(new NamespacedKey(namespace, key), PersistentDataType.INTEGER, value);
    }

    public static long getDataLong(PersistentDataContainer container, String namespace, String key, long def) {
        return container.getOrDefault(new NamespacedKey(namespace, key), PersistentDataType.LONG, def);
    }

    public static void setDataLong(PersistentDataContainer container, String namespace, String key, long value) {
        container.set(new NamespacedKey(namespace, key), PersistentDataType.LONG, value);
    }

    public static float getDataFloat(PersistentDataContainer container, String namespace, String key, float def) {
        return container.getOrDefault(new NamespacedKey(namespace, key), PersistentDataType.FLOAT, def);
    }

    public static void setDataFloat(PersistentDataContainer container, String namespace, String key, float value) {
        container.set(new NamespacedKey(namespace, key), PersistentDataType.FLOAT, value);
    }

    public static double getDataDouble(PersistentDataContainer container, String namespace, String key, double def) {
        return container.getOrDefault(new NamespacedKey(namespace, key), PersistentDataType.DOUBLE, def);
    }

    public static void setDataDouble(PersistentDataContainer container, String namespace, String key, double value) {
        container.set(new NamespacedKey(namespace, key), PersistentDataType.DOUBLE, value);
    }

    public static boolean getDataBool(PersistentDataContainer container, String namespace, String key, boolean def) {
        // Same contract as the other getters. The default comes back only when nothing is stored
        // under the key.
        return container.getOrDefault(new NamespacedKey(namespace, key), PersistentDataType.BOOLEAN, def);
    }

    public static void setDataBool(PersistentDataContainer container, String namespace, String key, boolean value) {
        container.set(new NamespacedKey(namespace, key), PersistentDataType.BOOLEAN, value);
    }

    public static String getDataString(PersistentDataContainer container, String namespace, String key, String def) {
        // A null def is allowed and is returned as null when the key is missing.
        return container.getOrDefault(new NamespacedKey(namespace, key), PersistentDataType.STRING, def);
    }

    public static void setDataString(PersistentDataContainer container, String namespace, String key, String value) {
        container.set(new NamespacedKey(namespace, key), PersistentDataType.STRING, value);
    }
}
