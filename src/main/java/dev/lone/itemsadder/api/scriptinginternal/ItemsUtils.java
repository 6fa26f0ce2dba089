/*
 * Static helpers for scripts that test whether an ItemStack is a registered custom item and build
 * CustomStack or plain ItemStack objects with a given amount. They also read, write, test and
 * remove typed values in an item's persistent data container. Each write takes the ItemMeta,
 * changes its container and sets the meta back, because Bukkit's getItemMeta returns a copy and
 * changes to it are otherwise lost; reads skip that step. The CustomStack overloads at the end
 * forward to the ItemStack versions through getItemStack, so the same keys and types apply to
 * both.
 */
package dev.lone.itemsadder.api.scriptinginternal;

import dev.lone.itemsadder.api.CustomStack;

import itemsadder.block.ItemRegistry;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("unused")
public class ItemsUtils {
    /**
     * Null and AIR stacks get false before the registry is asked, so ItemRegistry.isCustomItem
     * only sees real stacks.
     */
    public static boolean isCustom(ItemStack itemStack) {
        if (itemStack == null) return false;
        if (itemStack.getType() == Material.AIR) return false;
        return ItemRegistry.getInstance().isCustomItem(itemStack);
    }

    public static @Nullable CustomStack customStack(String namespacedId) {
        return customStack(namespacedId, 1);
    }

    public static @Nullable CustomStack customStack(String namespacedId, int quantity) {
        // An unknown ID gives null rather than an exception, so callers must check the result.
        var cItem = ItemRegistry.getInstance().getItem(namespacedId);
        if (cItem == null) return null;
        else {
            // The amount is set on the stack returned by getItemStack; quantity is not checked, so
            // values such as 0 or more than the material's stack size reach setAmount as given.
            var customStack = CustomStack.fromInternal(cItem);
            //noinspection ConstantConditions
            customStack.getItemStack().setAmount(quantity);
            return customStack;
        }
    }

    public static ItemStack newStack(Material type) {
        return newStack(type, 1);
    }

    public static ItemStack newStack(Material type, int amount) {
        // The amount is set after construction: newStack(Material.STONE, 16) yields one stack of
        // 16 stone, and the one-argument form gives 1.
        var itemStack = new ItemStack(type);
        itemStack.setAmount(amount);
        return itemStack;
    }

    /**
     * The stack must have item meta: getItemMeta returns null for AIR, so an empty stack ends in a
     * NullPointerException instead of false.
     */
    public static boolean hasData(ItemStack itemStack, String namespace, String key) {
        //noinspection ConstantConditions
        PersistentDataContainer data = itemStack.getItemMeta().getPersistentDataContainer();
        // NamespacedKey throws IllegalArgumentException for a namespace or key with invalid
        // characters, such as uppercase letters or spaces; the same holds for every method below.
        NamespacedKey namespacedKey = new NamespacedKey(namespace, key);
        // has ignores the stored type, so an int and a string under the same key both count as
        // present.
        return data.has(namespacedKey);
    }

    public static void removeData(ItemStack itemStack, String namespace, String key) {
        ItemMeta meta = itemStack.getItemMeta();
        PersistentDataContainer data = meta.getPersistentDataContainer();
        NamespacedKey namespacedKey = new NamespacedKey(namespace, key);
        // The meta is written back only when the key existed, so removing an absent key leaves the
        // stack's meta untouched.
        if (data.has(namespacedKey)) {
            data.remove(namespacedKey);
            itemStack.setItemMeta(meta);
        }
    }

    /**
     * Every getter follows this shape: build the key, then call getOrDefault on the meta's
     * container without writing anything back to the stack.
     */
    public static byte getDataByte(ItemStack itemStack, String namespace, String key, byte def) {
        //noinspection ConstantConditions
        PersistentDataContainer data = itemStack.getItemMeta().getPersistentDataContainer();
        NamespacedKey namespacedKey = new NamespacedKey(namespace, key);
        // getOrDefault returns def when the key is missing but throws IllegalArgumentException
        // when the key holds another type, so a key written by setDataInt fails when read here.
        return data.getOrDefault(namespacedKey, PersistentDataType.BYTE, def);
    }

    public static void setDataByte(ItemStack itemStack, String namespace, String key, byte value) {
        ItemMeta meta = itemStack.getItemMeta();
        PersistentDataContainer data = meta.getPersistentDataContainer();
        NamespacedKey namespacedKey = new NamespacedKey(namespace, key);
        data.set(namespacedKey, PersistentDataType.BYTE, value);
        // setItemMeta makes the change stick; the meta from getItemMeta is a copy, so without this
        // call the new value is dropped.
        itemStack.setItemMeta(meta);
    }

    /**
     * A short holds -32768 to 32767, so a value cast from int outside that range wraps before it
     * is stored and read back.
     */
    public static short getDataShort(ItemStack itemStack, String namespace, String key, short def) {
        //noinspection ConstantConditions
        PersistentDataContainer data = itemStack.getItemMeta().getPersistentDataContainer();
        NamespacedKey namespacedKey = new NamespacedKey(namespace, key);
        return data.getOrDefault(namespacedKey, PersistentDataType.SHORT, def);
    }

    public static void setDataShort(ItemStack itemStack, String namespace, String key, short value) {
        ItemMeta meta = itemStack.getItemMeta();
        PersistentDataContainer data = meta.getPersistentDataContainer();
        NamespacedKey namespacedKey = new NamespacedKey(namespace, key);
        data.set(namespacedKey, PersistentDataType.SHORT, value);
        itemStack.setItemMeta(meta);
    }

    /**
     * After setDataInt(stack, "demo", "uses", 3), getDataInt with the same namespace and key
     * returns 3, and with an unused key it returns def.
     */
    public static int getDataInt(ItemStack itemStack, String namespace, String key, int def) {
        //noinspection ConstantConditions
        PersistentDataContainer data = itemStack.getItemMeta().getPersistentDataContainer();
        NamespacedKey namespacedKey = new NamespacedKey(namespace, key);
        return data.getOrDefault(namespacedKey, PersistentDataType.INTEGER, def);
    }

    public static void setDataInt(ItemStack itemStack, String namespace, String key, int value) {
        ItemMeta meta = itemStack.getItemMeta();
        PersistentDataContainer data = meta.getPersistentDataContainer();
        NamespacedKey namespacedKey = new NamespacedKey(namespace, key);
        data.set(namespacedKey, PersistentDataType.INTEGER, value);
        itemStack.setItemMeta(meta);
    }

    /**
     * Long and int are stored as different types, so a key written with setDataInt throws here
     * instead of widening to long.
     */
    public static long getDataLong(ItemStack itemStack, String namespace, String key, long def) {
        //noinspection ConstantConditions
        PersistentDataContainer data = itemStack.getItemMeta().getPersistentDataContainer();
        NamespacedKey namespacedKey = new NamespacedKey(namespace, key);
        return data.getOrDefault(namespacedKey, PersistentDataType.LONG, def);
    }

    public static void setDataLong(ItemStack itemStack, String namespace, String key, long value) {
        ItemMeta meta = itemStack.getItemMeta();
        PersistentDataContainer data = meta.getPersistentDataContainer();
        NamespacedKey namespacedKey = new NamespacedKey(namespace, key);
        data.set(namespacedKey, PersistentDataType.LONG, value);
        itemStack.setItemMeta(meta);
    }

    /**
     * Values are stored as FLOAT, so reading them with getDataDouble throws rather than
     * converting.
     */
    public static float getDataFloat(ItemStack itemStack, String namespace, String key, float def) {
        //noinspection ConstantConditions
        PersistentDataContainer data = itemStack.getItemMeta().getPersistentDataContainer();
        NamespacedKey namespacedKey = new NamespacedKey(namespace, key);
        return data.getOrDefault(namespacedKey, PersistentDataType.FLOAT, def);
    }

    public static void setDataFloat(ItemStack itemStack, String namespace, String key, float value) {
        ItemMeta meta = itemStack.getItemMeta();
        PersistentDataContainer data = meta.getPersistentDataContainer();
        NamespacedKey namespacedKey = new NamespacedKey(namespace, key);
        data.set(namespacedKey, PersistentDataType.FLOAT, value);
        itemStack.setItemMeta(meta);
    }

    public static double getDataDouble(ItemStack itemStack, String namespace, String key, double def) {
        //noinspection ConstantConditions
        PersistentDataContainer data = itemStack.getItemMeta().getPersistentDataContainer();
        NamespacedKey namespacedKey = new NamespacedKey(namespace, key);
        return data.getOrDefault(namespacedKey, PersistentDataType.DOUBLE, def);
    }

    public static void setDataDouble(ItemStack itemStack, String namespace, String key, double value) {
        ItemMeta meta = itemStack.getItemMeta();
        PersistentDataContainer data = meta.getPersistentDataContainer();
        NamespacedKey namespacedKey = new NamespacedKey(namespace, key);
        data.set(namespacedKey, PersistentDataType.DOUBLE, value);
        itemStack.setItemMeta(meta);
    }

    /**
     * def is returned only when the key is missing, not when the stored value is false.
     */
    public static boolean getDataBool(ItemStack itemStack, String namespace, String key, boolean def) {
        //noinspection ConstantConditions
        PersistentDataContainer data = itemStack.getItemMeta().getPersistentDataContainer();
        NamespacedKey namespacedKey = new NamespacedKey(namespace, key);
        return data.getOrDefault(namespacedKey, PersistentDataType.BOOLEAN, def);
    }

    public static void setDataBool(ItemStack itemStack, String namespace, String key, boolean value) {
        ItemMeta meta = itemStack.getItemMeta();
        PersistentDataContainer data = meta.getPersistentDataContainer();
        NamespacedKey namespacedKey = new NamespacedKey(namespace, key);
        data.set(namespacedKey, PersistentDataType.BOOLEAN, value);
        itemStack.setItemMeta(meta);
    }

    /**
     * Passing null as def makes a missing key come back as null.
     */
    public static String getDataString(ItemStack itemStack, String namespace, String key, String def) {
        //noinspection ConstantConditions
        PersistentDataContainer data = itemStack.getItemMeta().getPersistentDataContainer();
        NamespacedKey namespacedKey = new NamespacedKey(namespace, key);
        return data.getOrDefault(namespacedKey, PersistentDataType.STRING, def);
    }

    public static void setDataString(ItemStack itemStack, String namespace, String key, String value) {
        ItemMeta meta = itemStack.getItemMeta();
        PersistentDataContainer data = meta.getPersistentDataContainer();
        NamespacedKey namespacedKey = new NamespacedKey(namespace, key);
        // set replaces whatever the key held before, whatever its type, so a later getter of the
        // old type throws.
        data.set(namespacedKey, PersistentDataType.STRING, value);
        itemStack.setItemMeta(meta);
    }

    /**
     * The CustomStack overloads work on the ItemStack returned by getItemStack, so they share
     * keys, types and the item-meta requirement with the methods above.
     */
    public static boolean hasData(CustomStack customStack, String namespace, String key) {
        return hasData(customStack.getItemStack(), namespace, key);
    }

    public static byte getDataByte(CustomStack customStack, String namespace, String key, byte def) {
        return getDataByte(customStack.getItemStack(), namespace, key, def);
    }

    /**
     * Writes land on that ItemStack through the same get-change-set meta sequence as the ItemStack
     * setters.
     */
    public static void setDataByte(CustomStack customStack, String namespace, String key, byte value) {
        setDataByte(customStack.getItemStack(), namespace, key, value);
    }

    public static short getDataShort(CustomStack customStack, String namespace, String key, short def) {
        return getDataShort(customStack.getItemStack(), namespace, key, def);
    }

    public static void setDataShort(CustomStack customStack, String namespace, String key, short value) {
        setDataShort(customStack.getItemStack(), namespace, key, value);
    }

    public static int getDataInt(CustomStack customStack, String namespace, String key, int def) {
        return getDataInt(customStack.getItemStack(), namespace, key, def);
    }

    public static void setDataInt(CustomStack customStack, String namespace, String key, int value) {
        setDataInt(customStack.getItemStack(), namespace, key, value);
    }

    public static long getDataLong(CustomStack customStack, String namespace, String key, long def) {
        return getDataLong(customStack.getItemStack(), namespace, key, def);
    }

    public static void setDataLong(CustomStack customStack, String namespace, String key, long value) {
        setDataLong(customStack.getItemStack(), namespace, key, value);
    }

    public static float getDataFloat(CustomStack customStack, String namespace, String key, float def) {
        return getDataFloat(customStack.getItemStack(), namespace, key, def);
    }

    public static void setDataFloat(CustomStack customStack, String namespace, String key, float value) {
        setDataFloat(customStack.getItemStack(), namespace, key, value);
    }

    public static double getDataDouble(CustomStack customStack, String namespace, String key, double def) {
        return getDataDouble(customStack.getItemStack(), namespace, key, def);
    }

    public static void setDataDouble(CustomStack customStack, String namespace, String key, double value) {
        setDataDouble(customStack.getItemStack(), namespace, key, value);
    }

    public static boolean getDataBool(CustomStack customStack, String namespace, String key, boolean def) {
        return getDataBool(customStack.getItemStack(), namespace, key, def);
    }

    public static void setDataBool(CustomStack customStack, String namespace, String key, boolean value) {
        setDataBool(customStack.getItemStack(), namespace, key, value);
    }

    public static String getDataString(CustomStack customStack, String namespace, String key, String def) {
        return getDataString(customStack.getItemStack(), namespace, key, def);
    }

    public static void setDataString(CustomStack customStack, String namespace, String key, String value) {
        setDataString(customStack.getItemStack(), namespace, key, value);
    }
}
