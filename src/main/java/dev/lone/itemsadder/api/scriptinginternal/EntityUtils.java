/*
 * Static helpers that read, write, test and remove typed values stored under a namespace and key
 * in an entity's persistent data container. Each method gets the container through getContainer
 * and hands it, unchanged, to the ScriptingUtils method of the same name, along with the same
 * namespace, key and value or default. All storage logic therefore lives in ScriptingUtils, and
 * these methods only pick the container.
 */
package dev.lone.itemsadder.api.scriptinginternal;

import org.bukkit.entity.Entity;
import org.bukkit.persistence.PersistentDataContainer;

@SuppressWarnings("unused")
public class EntityUtils {

    public EntityUtils() {
    }

    // PersistentDataContainer
    private static PersistentDataContainer getContainer(org.bukkit.entity.Entity entity) {
        // A null entity is not rejected here; every method below passes the resulting null
        // container on to ScriptingUtils.
        if (entity == null) return null;
        return entity.getPersistentDataContainer();
    }

    /**
     * Asks ScriptingUtils whether the entity's container has this namespace and key pair.
     */
    public static boolean hasData(org.bukkit.entity.Entity entity, String namespace, String key) {
        return ScriptingUtils.hasData(getContainer(entity), namespace, key);
    }

    public static void removeData(org.bukkit.entity.Entity entity, String namespace, String key) {
        ScriptingUtils.removeData(getContainer(entity), namespace, key);
    }

    /**
     * A byte holds -128 to 127, so a caller casting from int turns 200 into -56 before it is
     * stored.
     */
    public static void setDataByte(org.bukkit.entity.Entity entity, String namespace, String key, byte value) {
        ScriptingUtils.setDataByte(getContainer(entity), namespace, key, value);
    }

    public static byte getDataByte(org.bukkit.entity.Entity entity, String namespace, String key, byte def) {
        return ScriptingUtils.getDataByte(getContainer(entity), namespace, key, def);
    }

    /**
     * A short holds -32768 to 32767, so (short) 40000 is stored as -25536.
     */
    public static void setDataShort(org.bukkit.entity.Entity entity, String namespace, String key, short value) {
        ScriptingUtils.setDataShort(getContainer(entity), namespace, key, value);
    }

    public static short getDataShort(org.bukkit.entity.Entity entity, String namespace, String key, short def) {
        return ScriptingUtils.getDataShort(getContainer(entity), namespace, key, def);
    }

    /**
     * Values beyond int's range need the long pair; each getter hands def to ScriptingUtils along
     * with the key.
     */
    public static void setDataInt(org.bukkit.entity.Entity entity, String namespace, String key, int value) {
        ScriptingUtils.setDataInt(getContainer(entity), namespace, key, value);
    }

    public static int getDataInt(org.bukkit.entity.Entity entity, String namespace, String key, int def) {
        return ScriptingUtils.getDataInt(getContainer(entity), namespace, key, def);
    }

    public static void setDataLong(org.bukkit.entity.Entity entity, String namespace, String key, long value) {
        ScriptingUtils.setDataLong(getContainer(entity), namespace, key, value);
    }

    public static long getDataLong(org.bukkit.entity.Entity entity, String namespace, String key, long def) {
        return ScriptingUtils.getDataLong(getContainer(entity), namespace, key, def);
    }

    /**
     * A float keeps about seven significant digits, so use the double pair when more precision is
     * needed.
     */
    public static void setDataFloat(org.bukkit.entity.Entity entity, String namespace, String key, float value) {
        ScriptingUtils.setDataFloat(getContainer(entity), namespace, key, value);
    }

    public static float getDataFloat(org.bukkit.entity.Entity entity, String namespace, String key, float def) {
        return ScriptingUtils.getDataFloat(getContainer(entity), namespace, key, def);
    }

    public static void setDataDouble(org.bukkit.entity.Entity entity, String namespace, String key, double value) {
        ScriptingUtils.setDataDouble(getContainer(entity), namespace, key, value);
    }

    public static double getDataDouble(org.bukkit.entity.Entity entity, String namespace, String key, double def) {
        return ScriptingUtils.getDataDouble(getContainer(entity), namespace, key, def);
    }

    public static void setDataBool(org.bukkit.entity.Entity entity, String namespace, String key, boolean value) {
        ScriptingUtils.setDataBool(getContainer(entity), namespace, key, value);
    }

    public static boolean getDataBool(org.bukkit.entity.Entity entity, String namespace, String key, boolean def) {
        return ScriptingUtils.getDataBool(getContainer(entity), namespace, key, def);
    }

    public static void setDataString(org.bukkit.entity.Entity entity, String namespace, String key, String value) {
        ScriptingUtils.setDataString(getContainer(entity), namespace, key, value);
    }

    public static String getDataString(org.bukkit.entity.Entity entity, String namespace, String key, String def) {
        return ScriptingUtils.getDataString(getContainer(entity), namespace, key, def);
    }
}
