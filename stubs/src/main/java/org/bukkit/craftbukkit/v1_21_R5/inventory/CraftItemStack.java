// Stand-in for the game server implementation (org.bukkit.craftbukkit.v1_21_R5.inventory): only what the plug-in calls.
package org.bukkit.craftbukkit.v1_21_R5.inventory;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.resources.ResourceLocation;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/**
 * A Bukkit stack tied to a game stack. The game stand-in has no item data of its own, so each game stack made
 * here is remembered with the Bukkit stack it stands for (by identity) and given back by the mirror/copy methods.
 */
public final class CraftItemStack extends ItemStack {
    private static final Map<net.minecraft.world.item.ItemStack, ItemStack> BUKKIT_OF = Collections.synchronizedMap(new WeakHashMap<>());

    public net.minecraft.world.item.ItemStack handle;

    private CraftItemStack(net.minecraft.world.item.ItemStack handle, ItemStack state) {
        super(state == null ? new ItemStack(Material.AIR, 0) : state);
        this.handle = handle;
    }

    private static ItemStack stateOf(net.minecraft.world.item.ItemStack nms) {
        if (nms == null) return null;
        ItemStack known = BUKKIT_OF.get(nms);
        ItemStack s;
        if (known != null) {
            s = known instanceof CraftItemStack ? new ItemStack(known) : known.clone();
            s.setAmount(nms.getCount());
        } else {
            Material m = nms.getItem() == null ? null : Material.matchMaterial(BuiltInRegistries.ITEM.getKey(nms.getItem()).getPath());
            s = new ItemStack(m == null ? Material.AIR : m, nms.getCount());
        }
        // the custom data is the game stack's: the plug-in may have changed it there
        CustomData data = nms.get(DataComponents.CUSTOM_DATA);
        CraftMetaItem meta = (CraftMetaItem) s.getItemMeta();
        if (meta != null && (data != null || meta.customData != null)) {
            meta.customData = data == null || data.isEmpty() ? null : data.copyTag();
            s.setItemMeta(meta);
        }
        return s;
    }

    private static void writeCustomData(ItemStack from, net.minecraft.world.item.ItemStack to) {
        CraftMetaItem meta = from.hasItemMeta() ? (CraftMetaItem) from.getItemMeta() : null;
        if (meta != null && meta.customData != null && !meta.customData.isEmpty()) to.set(DataComponents.CUSTOM_DATA, CustomData.of(meta.customData));
        else to.remove(DataComponents.CUSTOM_DATA);
    }

    public static net.minecraft.world.item.ItemStack asNMSCopy(ItemStack original) {
        if (original == null || original.getType().isAir()) return new net.minecraft.world.item.ItemStack();
        net.minecraft.world.item.ItemStack nms = new net.minecraft.world.item.ItemStack(
            BuiltInRegistries.ITEM.getValue(ResourceLocation.withDefaultNamespace(original.getType().getKey().getKey())),
            original.getAmount());
        BUKKIT_OF.put(nms, new ItemStack(original));
        writeCustomData(original, nms);
        return nms;
    }

    public static CraftItemStack asCraftMirror(net.minecraft.world.item.ItemStack original) {
        CraftItemStack mirror = new CraftItemStack(original, stateOf(original));
        if (original != null) BUKKIT_OF.put(original, mirror);
        return mirror;
    }

    public static ItemStack asBukkitCopy(net.minecraft.world.item.ItemStack original) {
        ItemStack s = stateOf(original);
        return s == null ? new ItemStack(Material.AIR, 0) : s;
    }

    public static CraftItemStack asCraftCopy(ItemStack original) {
        if (original instanceof CraftItemStack c) return new CraftItemStack(asNMSCopy(c), new ItemStack(c));
        return new CraftItemStack(asNMSCopy(original), original == null ? null : new ItemStack(original));
    }

    @Override
    public boolean setItemMeta(org.bukkit.inventory.meta.ItemMeta itemMeta) {
        boolean r = super.setItemMeta(itemMeta);
        if (handle != null) writeCustomData(this, handle);
        return r;
    }

    @Override
    public void setAmount(int amount) {
        super.setAmount(amount);
        if (handle != null) handle.setCount(amount);
    }
}
