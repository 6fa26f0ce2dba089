/*
 * Static helpers that read and change Bukkit item stacks for block and item handling. They cover
 * stack amounts, durability and damage, enchantments, names and lore, colors, custom model data,
 * and handing items to players. Most setters follow one pattern: fetch the ItemMeta, change it,
 * then write it back with setItemMeta, because edits to the fetched meta do not reach the stack
 * until written back. Name and lore helpers that go through NItem edit raw item data and end with
 * save(). The damage helpers funnel into applyDamage, which uses getMaxDurabilityOf so a per-item
 * max damage value wins over the material default.
 */
package itemsadder.block;

import beer.devs.fastnbt.nms.nbt.NBT;
import beer.devs.fastnbt.nms.nbt.NItem;

import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.md_5.bungee.api.ChatColor;

import org.apache.commons.lang.WordUtils;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.enchantments.EnchantmentTarget;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("DuplicatedCode")
public class ItemUtils {


    /**
     * One shared AIR stack held in a public static field; emptyStack builds a fresh one on each
     * call instead.
     */
    public static ItemStack airStack = new ItemStack(Material.AIR);
    /**
     * The four armor slots, ordered from head to feet.
     */
    public static EquipmentSlot[] armorSlots = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
    /**
     * Both hand slots first, then the same armor slots as armorSlots in the same order.
     */
    public static EquipmentSlot[] handAndArmorSlots = {EquipmentSlot.HAND, EquipmentSlot.OFF_HAND, EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};


    /**
     * Raw slots number the top inventory first, from 0 to its size minus one, and then the
     * player's own slots. With a 27-slot chest, raw slot 26 counts as a top click and raw slot 27
     * does not.
     */
    public static boolean isTopInventoryClick(InventoryClickEvent e) {
        return e.getRawSlot() < e.getView().getTopInventory().getSize();
    }

    /**
     * firstEmpty gives -1 only when no storage slot is empty, so a full inventory can still take
     * items that stack onto partial stacks.
     */
    public static boolean isInventoryFull(Player player) {
        return player.getInventory().firstEmpty() == -1;
    }

    /**
     * Linear scan comparing enum constants by identity; an empty array always yields false.
     */
    public static boolean isOneOf(Material block, Material[] others) {
        for (Material other : others) {
            if (other == block) {
                return true;
            }
        }
        return false;
    }

    /**
     * The six axe materials that isAxe matches against.
     */
    static private final Material[] axes = {Material.DIAMOND_AXE, Material.IRON_AXE, Material.GOLDEN_AXE, Material.STONE_AXE, Material.WOODEN_AXE, Material.NETHERITE_AXE};

    public static boolean isAxe(Material material) {
        return isOneOf(material, axes);
    }

    /**
     * A null stack counts as not a tool; otherwise the decision depends only on the material.
     */
    public static boolean isToolItem(@Nullable ItemStack e) {
        if (e == null) {
            return false;
        }
        return ItemUtils.isTool(e.getType());
    }

    /**
     * Null and AIR return false early; only the materials listed in the case label count.
     */
    public static boolean isTool(Material type) {
        if (type == null || type == Material.AIR) {
            return false;
        }
        switch (type) {
            case NETHERITE_SWORD, NETHERITE_AXE, NETHERITE_HOE, NETHERITE_SHOVEL, NETHERITE_PICKAXE, DIAMOND_SWORD, IRON_SWORD, GOLDEN_SWORD, STONE_SWORD, WOODEN_SWORD, DIAMOND_AXE, IRON_AXE, GOLDEN_AXE, STONE_AXE, WOODEN_AXE, DIAMOND_HOE, IRON_HOE, GOLDEN_HOE, STONE_HOE, WOODEN_HOE, DIAMOND_SHOVEL, IRON_SHOVEL, GOLDEN_SHOVEL, STONE_SHOVEL, WOODEN_SHOVEL, DIAMOND_PICKAXE, IRON_PICKAXE, GOLDEN_PICKAXE, STONE_PICKAXE, WOODEN_PICKAXE, MACE:
                return true;
            default:
                return false;
        }
    }

    public static boolean isArmorMaterial(Material material) {
        // Delegates to the ARMOR enchantment target, so the armor set is whatever that target
        // includes.
        return EnchantmentTarget.ARMOR.includes(material);
    }

    public static boolean isHead(Material material) {
        // Pure name check: any material whose enum name ends in _HEAD matches, PLAYER_HEAD for
        // example.
        return material.toString().endsWith("_HEAD");
    }

    public static boolean hasSilkTouch(@NotNull ItemStack stack) {
        // Stacks with no meta or no enchants exit before the enchantment map is read.
        if (!stack.hasItemMeta() || !stack.getItemMeta().hasEnchants()) {
            return false;
        }
        //noinspection deprecation
        return stack.getEnchantments().containsKey(Enchantment.SILK_TOUCH);
    }

    public static boolean hasEnchant(@NotNull ItemStack stack, Enchantment enchantment) {
        // Same early exit as hasSilkTouch, then the check runs on the meta instead of the stack's
        // enchantment map.
        if (!stack.hasItemMeta() || !stack.getItemMeta().hasEnchants()) {
            return false;
        }
        return stack.getItemMeta().hasEnchant(enchantment);
    }

    public static int getEnchantLevel(@NotNull ItemStack stack, Enchantment enchantment) {
        // No meta guard here, unlike hasEnchant; an enchantment the meta lacks reports level 0.
        return stack.getItemMeta().getEnchantLevel(enchantment);
    }

    public static boolean removeEnchant(@NotNull ItemStack stack, Enchantment enchantment) {
        // The meta is written back whether or not anything was removed; the result tells whether
        // the enchantment was there.
        ItemMeta meta = stack.getItemMeta();
        boolean removed = meta.removeEnchant(enchantment);
        stack.setItemMeta(meta);
        return removed;
    }

    public static void mergeNbt(ItemStack base, ItemStack patch) {
        // Both stacks are wrapped, the patch's data is merged into the base, and only the base is
        // saved. The patch is only read.
        NItem patchI = new NItem(patch);
        NItem baseI = new NItem(base);
        baseI.merge(patchI);
        baseI.save();
    }

    public static void setDisplayName(ItemStack itemStack, String displayName) {
        ItemMeta meta = itemStack.getItemMeta();
        meta.setDisplayName(displayName);
        itemStack.setItemMeta(meta);
    }

    public static void setCustomName(ItemStack itemstack, Component displayname) {
        // Wraps the stack in a fresh NItem and lets setItemCustomName do the write and save.
        setItemCustomName(new NItem(itemstack), displayname);
    }

    public static void setItemCustomName(NItem item, Component displayname) {
        // The component is serialized to JSON text before it is stored as the custom name; save()
        // then writes it onto the item.
        String json = ComponentConverter.toJson(displayname);
        item.setCustomName(json);
        item.save();
    }

    @Nullable
    public static String getCustomNameJson(ItemStack stack) {
        // Returns the stored custom name as raw JSON text; the annotation allows null.
        return new NItem(stack).getCustomNameJson();

    }

    @org.jetbrains.annotations.Nullable
    public static Component getItemNameComponent(@NotNull ItemStack itemStack) {
        // Reads the item name, which is kept apart from the custom name, and parses its JSON; null
        // when the item has none.
        final NItem item = new NItem(itemStack);
        String jsonItemName = item.getItemName();
        if (jsonItemName == null) return null;
        return ComponentConverter.fromJson(jsonItemName);
    }

    public static void copyLore(CustomItem base, CustomItem nitem) {
        // Both items are converted to their underlying craft stacks and the lore is copied between
        // them. refresh() lets base pick up the change made to its underlying stack.
        ItemStack unwrapped = NBT.item.convertToCraft(base);
        NBT.dataComponents.copyLore(NBT.item.convertToCraft(nitem), unwrapped);
        base.refresh();
    }

    public static void appendLoreJson(NItem base, List<String> customItems) {
        // Appends the JSON lore lines to the wrapped item, then save() writes the result back.
        NBT.dataComponents.appendLoreJson(base.getItem(), customItems);
        base.save();
    }

    public static void setLore(@NotNull ItemStack confirmButton, @NotNull List<String> confirmLore) {
        // Plain string lore set through the meta copy, then written back.
        ItemMeta meta = confirmButton.getItemMeta();
        meta.setLore(confirmLore);
        confirmButton.setItemMeta(meta);
    }

    public static void setLoreComponents(ItemStack stack, List<Component> lore) {
        // Component lore set the same way as setLore.
        ItemMeta meta = stack.getItemMeta();
        meta.setLoreComponents(lore);
        stack.setItemMeta(meta);
    }

    public static ItemStack setPotionColor(ItemStack itemStack, Color color) {
        // The stack must carry potion meta; for any other meta the cast throws ClassCastException.
        // The same stack is returned so calls can chain.
        PotionMeta potionMeta = (PotionMeta) itemStack.getItemMeta();
        potionMeta.setColor(color);
        itemStack.setItemMeta(potionMeta);
        return itemStack;
    }

    public static ItemStack clearColor(ItemStack item) {
        // Passing null as the color removes any custom potion color.
        return setPotionColor(item, null);
    }

    /**
     * Takes one item from the main hand in place. AIR or a non-positive amount leaves the hand
     * untouched.
     */
    public static void consumeMainHand(Player player) {
        ItemStack item = player.getInventory().getItemInMainHand();
        if (item.getType() == Material.AIR) return;
        if (item.getAmount() <= 0) return;
        if (item.getAmount() - 1 < 0) return;
        item.setAmount(item.getAmount() - 1);
    }

    /**
     * Off-hand twin of consumeMainHand, with the same guards.
     */
    public static void consumeOffHand(Player player) {
        ItemStack item = player.getInventory().getItemInOffHand();
        if (item.getType() == Material.AIR) return;
        if (item.getAmount() <= 0) return;
        if (item.getAmount() - 1 < 0) return;
        item.setAmount(item.getAmount() - 1);
    }

    public static ItemStack shrinkAmount(ItemStack showElement, int any) {
        // Null or AIR comes back unchanged. Otherwise the amount drops by any in place, e.g. 5
        // with any 2 leaves 3, and the same stack is returned.
        if (showElement == null || showElement.getType() == Material.AIR) return showElement;
        showElement.setAmount(showElement.getAmount() - any);
        return showElement;
    }

    public static int shrinkByOne(ItemStack showElement) {
        // Returns the amount left after taking one, or 0 for null or AIR.
        return shrinkAndGetAmount(showElement, 1);
    }

    public static int shrinkAndGetAmount(ItemStack showElement, int any) {
        // Unlike shrinkAmount, the result is the amount the stack reports after setAmount, not the
        // stack itself.
        if (showElement == null || showElement.getType() == Material.AIR) return 0;
        showElement.setAmount(showElement.getAmount() - any);
        return showElement.getAmount();
    }

    public static void consumeInHand(Player player, EquipmentSlot equipmentSlot) {
        // Only OFF_HAND goes to the off hand; every other slot, armor slots included, consumes
        // from the main hand.
        if (equipmentSlot == EquipmentSlot.OFF_HAND) {
            ItemUtils.consumeOffHand(player);
        } else {
            ItemUtils.consumeMainHand(player);
        }
    }

    /**
     * Adds one item only while the result stays within the material's default max stack size. A
     * stack of 64 dirt, or 16 ender pearls, is left as it is.
     */
    public static void growAmount(ItemStack cursor) {
        if (cursor == null || cursor.getType() == Material.AIR) return;
        if (cursor.getAmount() <= 0) return;
        if (cursor.getAmount() + 1 > cursor.getType().getMaxStackSize()) return;
        cursor.setAmount(cursor.getAmount() + 1);
    }

    public static int getRemainingDurability(ItemStack itemStack) {
        // A null stack or meta that is not Damageable gives 0.
        if (itemStack == null || !(itemStack.getItemMeta() instanceof org.bukkit.inventory.meta.Damageable meta))
            return 0;
        // Remaining equals max minus damage: an iron pickaxe with max 250 and damage 40 reports
        // 210.
        return getMaxDurability(itemStack) - meta.getDamage();
    }

    public static int getMaxDurability(ItemStack itemStack) {
        // Null or non-damageable stacks report 0; otherwise the max comes from getMaxDurabilityOf.
        if (itemStack == null || !(itemStack.getItemMeta() instanceof org.bukkit.inventory.meta.Damageable meta))
            return 0;
        return getMaxDurabilityOf(meta, itemStack.getType());
    }

    public static int getMaxDurabilityOf(Damageable meta, Material type) {
        // A max damage value set on the meta takes precedence over the material default. A diamond
        // sword given max damage 100 reports 100 instead of 1561.
        if (meta.hasMaxDamage()) {
            return meta.getMaxDamage();
        } else {
            return type.getMaxDurability();
        }
    }

    public static int getMaxStackSize(ItemStack cursor) {
        // A null stack gives 0. A max stack size set on the meta wins over the material default,
        // as with durability.
        if (cursor == null) return 0;
        final ItemMeta meta = cursor.getItemMeta();

        if (meta.hasMaxStackSize()) {
            return meta.getMaxStackSize();
        } else {
            return cursor.getType().getMaxStackSize();
        }
    }

    public static void setRemainingDurability(ItemStack itemStack, int i) {
        if (itemStack == null || !(itemStack.getItemMeta() instanceof org.bukkit.inventory.meta.Damageable meta))
            return;
        // Damage is set so that remaining durability equals i: max 250 and i 50 give damage 200.
        meta.setDamage(getMaxDurability(itemStack) - i);
        itemStack.setItemMeta(meta);
    }

    public static void repairDurability(ItemStack itemStack, int durability) {
        if (itemStack == null || !(itemStack.getItemMeta() instanceof org.bukkit.inventory.meta.Damageable meta))
            return;
        // Repair lowers damage and clamps at 0: damage 10 repaired by 25 ends at 0 instead of -15.
        if (meta.getDamage() - durability < 0) {
            meta.setDamage(0);
            itemStack.setItemMeta(meta);
            return;
        }
        meta.setDamage(meta.getDamage() - durability);
        itemStack.setItemMeta(meta);
    }

    public static void damage(ItemStack itemStack, int i) {
        // Plain damage with no unbreaking roll and no breaking.
        damageChecked(itemStack, i, false);
    }

    public static void damageChecked(ItemStack itemStack, int i, boolean checkUnbreaking) {
        // When checkUnbreaking is true, the unbreaking roll decides whether any damage is applied;
        // the item never breaks here.
        applyDamage(itemStack, i, checkUnbreaking, false);
    }

    public static void applyDamage(ItemStack itemStack, int i, boolean checkUnbreaking, boolean breakItem) {
        // Only stacks whose meta is Damageable are handled; others are ignored.
        if (itemStack == null || !(itemStack.getItemMeta() instanceof org.bukkit.inventory.meta.Damageable meta))
            return;

        // rollUnbreaking returns true when damage should apply, so a failed roll leaves the item
        // untouched.
        if (checkUnbreaking && !rollUnbreaking(itemStack)) return;


        // Clamps so damage never passes the max: damage 240 of 250 plus 30 shrinks i to 10 and
        // ends at exactly 250.
        if (meta.getDamage() + i > getMaxDurabilityOf(meta, itemStack.getType())) {
            i = getMaxDurabilityOf(meta, itemStack.getType()) - meta.getDamage();
        }
        meta.setDamage(meta.getDamage() + i);

        // With breakItem, reaching the max removes one item from the stack and resets damage to 0,
        // so the next item in the stack starts unworn.
        if (breakItem && meta.getDamage() >= getMaxDurabilityOf(meta, itemStack.getType())) {
            itemStack.setAmount(itemStack.getAmount() - 1);
            meta.setDamage(0);
        }

        // All changes reach the stack only here, in one write-back at the end.
        itemStack.setItemMeta(meta);
    }


    public static void setMaxDamage(ItemStack itemStack, int maxDamage) {
        // Writes a per-item max damage, which getMaxDurabilityOf then prefers over the material
        // default.
        if (itemStack == null || !(itemStack.getItemMeta() instanceof org.bukkit.inventory.meta.Damageable meta))
            return;
        meta.setMaxDamage(maxDamage);

        itemStack.setItemMeta(meta);
    }

    public static void setUnbreakable(CustomItem customItem, boolean unbreakable) {
        // Acts only when the custom item's meta is Damageable.
        if (customItem == null || !(customItem.getItemMeta() instanceof org.bukkit.inventory.meta.Damageable meta))
            return;
        meta.setUnbreakable(unbreakable);

        customItem.setItemMeta(meta);
    }

    public static ItemStack repair(ItemStack result) {
        // Clears damage to 0 and returns the same stack for chaining; null or non-damageable input
        // is returned unchanged.
        if (result == null || !(result.getItemMeta() instanceof org.bukkit.inventory.meta.Damageable meta))
            return result;
        meta.setDamage(0);
        result.setItemMeta(meta);
        return result;
    }

    public static boolean isBroken(ItemStack item) {
        if (!(item.getItemMeta() instanceof org.bukkit.inventory.meta.Damageable meta))
            return false;
        // A max of 0 or below means the item has no durability, so it is never reported as broken.
        final int max = getMaxDurabilityOf(meta, item.getType());
        if (max <= 0) return false;
        // True only when damage is strictly above the max.
        return meta.getDamage() > max;
    }

    public static boolean rollUnbreaking(@NotNull ItemStack itemStack) {
        // Without Unbreaking the answer is always true, meaning damage applies.
        if (itemStack.getItemMeta().hasEnchant(Enchantment.UNBREAKING)) {
            int level = itemStack.getItemMeta().getEnchantLevel(Enchantment.UNBREAKING);
            return rollUnbreakingChance(level);
        } else {
            return true;
        }
    }

    public static boolean rollUnbreakingChance(int level) {
        // The draw runs from 1 to 1 + level, and only a 1 lets damage through, so higher levels
        // widen the range and lower the chance.
        return PathUtils.randomBetween(1, 1 + level) == 1;
    }

    public static ItemStack getMainHandItem(Player player) {
        return player.getInventory().getItemInMainHand();
    }

    public static void giveItem(Player player, ItemStack itemStack) {
        // Giving always goes through giveOrDropItems, so anything that does not fit is dropped.
        giveOrDropItems(player, itemStack);
    }

    public static void giveItems(Player player, ItemStack... items) {
        // Null entries are skipped; each remaining item is given on its own.
        for (ItemStack item : items) {
            if (item == null) continue;
            ItemUtils.giveItem(player, item);
        }
    }

    public static void giveNonNullItem(Player player, ItemStack item) {
        // A null item is ignored instead of being passed on.
        if (item == null) return;
        ItemUtils.giveItem(player, item);
    }

    public static void giveOrDropItems(Player player, ItemStack... items) {
        // addItem returns the leftovers that did not fit, keyed by argument index. Each leftover
        // that is not empty or AIR is dropped at the player's location.
        player.getInventory().addItem(items).forEach((i, item) -> {
            if (item == null || item.getType() == Material.AIR) return;
            Item drop = player.getWorld().dropItem(player.getLocation(), item);
            // setOwner sits inside the try so a missing method does not stop the drop.
            try {
                drop.setOwner(player.getUniqueId());
            } catch (NoSuchMethodError e) {
                // setOwner is missing on older servers
            }

            // Zero pickup delay lets the player collect the drop right away.
            drop.setPickupDelay(0);
        });
    }

    public static boolean hasDurability(Material type) {
        // Uses only the material default; a max damage set on the meta is not consulted.
        return type.getMaxDurability() > 0;
    }

    public static boolean isDamageable(ItemStack cursor) {
        // The material default counts first; failing that, a Damageable meta counts only if it
        // carries its own max damage.
        if (cursor.getType().getMaxDurability() > 0)
            return true;

        if (cursor.getItemMeta() instanceof org.bukkit.inventory.meta.Damageable meta) {
            return meta.hasMaxDamage();
        }
        return false;
    }

    public static String getColoredDisplayName(ItemStack item, ChatColor color) {
        // Name source, in order: an explicit display name, then the localized name, then the enum
        // name prettified, e.g. DIAMOND_SWORD becomes "Diamond Sword".
        if (item == null) return null;
        String nameByItemStack;
        String displayName = "";

        if (item.hasItemMeta() && item.getItemMeta().hasDisplayName()) {
            nameByItemStack = item.getItemMeta().getDisplayName();
        } else {
            // getI18NDisplayName may be absent on the running server; the NoSuchMethodError catch
            // falls back to formatting the enum name.
            try {
                nameByItemStack = item.getI18NDisplayName();
            } catch (NoSuchMethodError e) {
                nameByItemStack = WordUtils.capitalizeFully(item.getType().toString()).replace("_", " ");
            }
        }

        // A name that starts with the white color code has all its color codes stripped before the
        // requested color is prefixed.
        if (nameByItemStack.startsWith(org.bukkit.ChatColor.WHITE.toString())) {
            return color + org.bukkit.ChatColor.stripColor(nameByItemStack);
        }

        return color + nameByItemStack;
    }

    public static String getPrefixedDisplayName(ItemStack item, org.bukkit.ChatColor color) {
        // Converts the color to its code string and uses the string overload.
        return getPrefixedDisplayName(item, color.toString());
    }

    public static String getPrefixedDisplayName(ItemStack item, String color) {
        String nameByItemStack;
        String displayName = "";

        // Same name lookup as getColoredDisplayName, but the color is always prefixed and no codes
        // are stripped.
        if (item.hasItemMeta() && item.getItemMeta().hasDisplayName()) {
            nameByItemStack = color + item.getItemMeta().getDisplayName();
        } else {
            try {
                nameByItemStack = color + item.getI18NDisplayName();
            } catch (NoSuchMethodError e) {
                nameByItemStack = color + WordUtils.capitalizeFully(item.getType().toString()).replace("_", " ");
            }
        }

        return nameByItemStack;
    }

    public static String getLocalizedName(Material material) {
        String nameByItemStack;
        String displayName = "";

        try {
            // A throwaway stack of the material gives access to the localized name.
            ItemStack stack = new ItemStack(material);
            nameByItemStack = stack.getI18NDisplayName();
        } catch (NoSuchMethodError e) {
            // The fallback name gets a gray prefix that the localized branch does not add.
            nameByItemStack = org.bukkit.ChatColor.GRAY + WordUtils.capitalizeFully(material.toString()).replace("_", " ");
        }

        return nameByItemStack;
    }

    public static String getTranslationKey(Material type) {
        // The inner format builds "block.minecraft.%s" or "item.minecraft.%s", where %% survives
        // as %. The outer format then fills in the lowercase enum name, so STONE gives
        // "block.minecraft.stone".
        return String.format(String.format("%s.minecraft.%%s", type.isBlock() ? "block" : "item"), type.toString().toLowerCase());
    }

    // Base attack damage of each tool type
    public static double getAttackDamage(Material type) {
        // Every material not listed, fists included, falls through to 1.
        switch (type) {
            case NETHERITE_SWORD -> {
                return 8;
            }
            case NETHERITE_AXE -> {
                return 7;
            }
            case NETHERITE_HOE -> {
                return 1;
            }
            case NETHERITE_SHOVEL -> {
                return 6;
            }
            case NETHERITE_PICKAXE -> {
                return 6;
            }
            case DIAMOND_SWORD -> {
                return 7;
            }
            case IRON_SWORD -> {
                return 6;
            }
            case GOLDEN_SWORD -> {
                return 4;
            }
            case STONE_SWORD -> {
                return 5;
            }
            case WOODEN_SWORD -> {
                return 4;
            }
            case DIAMOND_AXE -> {
                return 9;
            }
            case IRON_AXE -> {
                return 9;
            }
            case GOLDEN_AXE -> {
                return 7;
            }
            case STONE_AXE -> {
                return 9;
            }
            case WOODEN_AXE -> {
                return 7;
            }
            case DIAMOND_HOE, IRON_HOE, GOLDEN_HOE, STONE_HOE, WOODEN_HOE -> {
                return 1;
            }
            case DIAMOND_SHOVEL -> {
                return 5.5;
            }
            case IRON_SHOVEL -> {
                return 4.5;
            }
            case GOLDEN_SHOVEL -> {
                return 2.5;
            }
            case STONE_SHOVEL -> {
                return 3.5;
            }
            case WOODEN_SHOVEL -> {
                return 2.5;
            }
            case DIAMOND_PICKAXE -> {
                return 5;
            }
            case IRON_PICKAXE -> {
                return 4;
            }
            case GOLDEN_PICKAXE -> {
                return 2;
            }
            case STONE_PICKAXE -> {
                return 3;
            }
            case WOODEN_PICKAXE -> {
                return 2;
            }
            case TRIDENT -> {
                return 9;
            }
            default -> {
                return 1;
            }
        }
    }

    public static boolean isMaterialName(String id) {
        try {
            // valueOf needs the exact enum name, so "stone" returns false. A null id throws
            // NullPointerException, which the catch also turns into false.
            Material.valueOf(id);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isOffHandInteract(PlayerInteractEvent event) {
        // Interact events fire once per hand, so this tells off-hand calls apart from main-hand
        // ones.
        return event.getHand() == EquipmentSlot.OFF_HAND;
    }

    public static boolean isOffHandInteractEntity(PlayerInteractEntityEvent event) {
        // Same hand test as isOffHandInteract, for entity interactions.
        return event.getHand() == EquipmentSlot.OFF_HAND;
    }

    public static boolean isLog(Material localType) {
        // Only the listed materials count, including the two nether stems.
        switch (localType) {
            case OAK_LOG, SPRUCE_LOG, BIRCH_LOG, JUNGLE_LOG, ACACIA_LOG, DARK_OAK_LOG, CRIMSON_STEM, WARPED_STEM -> {
                return true;
            }
        }
        return false;
    }

    public static boolean isLeaves(Material localType) {
        // Only the listed materials count, including the two wart blocks.
        switch (localType) {
            case OAK_LEAVES, SPRUCE_LEAVES, BIRCH_LEAVES, JUNGLE_LEAVES, ACACIA_LEAVES, DARK_OAK_LEAVES, NETHER_WART_BLOCK, WARPED_WART_BLOCK -> {
                return true;
            }
        }
        return false;
    }

    public static void consumeForPlace(BlockPlaceEvent e) {
        // Takes the placed item from whichever hand the event reports.
        if (e.getHand() == EquipmentSlot.OFF_HAND) {
            ItemUtils.consumeOffHand(e.getPlayer());
        } else {
            ItemUtils.consumeMainHand(e.getPlayer());
        }
    }

    @Nullable
    public static ItemStack getProjectileItem(Projectile projectile) {
        // Passes straight to EntityHelper; the result may be null.
        return EntityHelper.getProjectileItem(projectile);
    }

    public static boolean isThrowable(ItemStack item) {
        // Only the listed materials count as throwable.
        return switch (item.getType()) {
            case ENDER_PEARL, EGG, SNOWBALL, SPLASH_POTION, EXPERIENCE_BOTTLE, TRIDENT -> true;
            default -> false;
        };
    }

    public static void playBreakEffect(@Nullable Player player, ItemStack item) {
        // A null player makes this a no-op.
        if (player != null) {
            player.playSound(player.getLocation(), Sound.ENTITY_ITEM_BREAK, 10.0f, 1.0f);
            // Ten particles of the item spawn one block ahead of where the player faces and half a
            // block up, spread 0.3, 0.5 and 0.3 with speed 0.1. The sound plays at volume 10 and
            // pitch 1.
            player.getWorld().spawnParticle(Particle.ITEM, player.getLocation()
                    .add(player.getLocation().getDirection())
                    .add(0, 0.5, 0), 10, 0.3, 0.5, 0.3, 0.1, item);
        }
    }

    public static void playBreakEffectAt(Location location, ItemStack item) {
        // Location.add changes the location in place, so the clone keeps the caller's location
        // from shifting.
        Location loc = location.clone();
        loc.getWorld().playSound(loc, Sound.ENTITY_ITEM_BREAK, 10.0f, 1.0f);
        loc.getWorld().spawnParticle(Particle.ITEM, loc
                .add(loc.getDirection())
                .add(0, 0.5, 0), 10, 0.3, 0.5, 0.3, 0.1, item);
    }

    public static float getAttackSpeed(ItemStack mainHandItem) {
        // An empty hand returns 1 at once; otherwise the value depends on the material tier.
        if (mainHandItem.getType() == Material.AIR) return 1f;
        return switch (mainHandItem.getType()) {
            case DIAMOND_SWORD, DIAMOND_AXE, DIAMOND_HOE, DIAMOND_SHOVEL, DIAMOND_PICKAXE -> 8f; /* diamond -> 8 */
            case GOLDEN_SWORD, GOLDEN_AXE, GOLDEN_HOE, GOLDEN_SHOVEL, GOLDEN_PICKAXE -> 12f; /* golden -> 12 */
            case IRON_SWORD, IRON_AXE, IRON_HOE, IRON_SHOVEL, IRON_PICKAXE -> 6f; /* iron -> 6 */
            case NETHERITE_SWORD, NETHERITE_AXE, NETHERITE_HOE, NETHERITE_SHOVEL, NETHERITE_PICKAXE -> 9f; /* netherite -> 9 */
            case STONE_SWORD, STONE_AXE, STONE_HOE, STONE_SHOVEL, STONE_PICKAXE -> 4f; /* stone -> 4 */
            case WOODEN_SWORD, WOODEN_AXE, WOODEN_HOE, WOODEN_SHOVEL, WOODEN_PICKAXE -> 2f; /* wood -> 2 */
            default -> 1f; /* fists, and others */
        };

    }

    public static void copyEnchants(ItemStack oldStack, ItemStack newStack) {
        ItemMeta old = oldStack.getItemMeta();
        ItemMeta newMeta = newStack.getItemMeta();
        // An enchant is copied only when the new stack has a lower level. Old Sharpness 3 onto new
        // Sharpness 5 keeps 5; old 5 onto new 3 gives 5.
        if (old.hasEnchants()) {
            for (Map.Entry<Enchantment, Integer> enchant : old.getEnchants().entrySet()) {
                if (newMeta.getEnchantLevel(enchant.getKey()) < enchant.getValue()) {
                    // The true argument lifts the level restriction, so levels above the normal
                    // max carry over.
                    newMeta.addEnchant(enchant.getKey(), enchant.getValue(), true);
                }
            }
        }
        // Written back even when nothing was copied.
        newStack.setItemMeta(newMeta);
    }

    public static void copyCustomModelData(ItemStack fromStack, ItemStack toStack) {
        ItemMeta from = fromStack.getItemMeta();
        ItemMeta to = toStack.getItemMeta();
        // When the source has no custom model data, the target gets 0 instead of keeping its own
        // value.
        if (from.hasCustomModelData()) {
            to.setCustomModelData(from.getCustomModelData());
        } else {
            to.setCustomModelData(0);
        }
        toStack.setItemMeta(to);
    }

    public static boolean removeAllEnchants(ItemStack itemStack) {
        // Stays false unless at least one removal succeeds; the meta is written back in every
        // case.
        boolean has = false;
        ItemMeta meta = itemStack.getItemMeta();
        if (meta.hasEnchants()) {
            for (Map.Entry<Enchantment, Integer> enchant : meta.getEnchants().entrySet()) {
                if (meta.removeEnchant(enchant.getKey())) {
                    has = true;
                }
            }
        }
        itemStack.setItemMeta(meta);
        return has;
    }

    // Custom Model Data

    public static int getCustomModelData(@NotNull ItemStack result) {
        // Returns 0 when the meta has no custom model data.
        ItemMeta meta = result.getItemMeta();
        if (meta.hasCustomModelData()) {
            return meta.getCustomModelData();
        }
        return 0;
    }

    public static void setCustomModelData(@NotNull ItemStack itemStack, final int cmd) {
        ItemMeta meta = itemStack.getItemMeta();
        // Stored through a meta copy and written back.
        meta.setCustomModelData(cmd);
        itemStack.setItemMeta(meta);
    }

    public static boolean isEmptyStack(@Nullable ItemStack stack) {
        // Treats null and AIR alike as empty.
        return stack == null || stack.getType() == Material.AIR;
    }

    public static ItemStack emptyStack() {
        // A fresh stack on each call, unlike the shared airStack.
        return new ItemStack(Material.AIR);
    }

    public static boolean isPickupInHeldSlot(PlayerPickupItemEvent e) {
        // Predicts the slot a pickup would land in and compares it with the held slot; no slot at
        // all gives false.
        Integer slot = findPickupSlot(e);
        if (slot == null) return false;
        return slot.intValue() == e.getPlayer().getInventory().getHeldItemSlot();
    }

    public static Integer findPickupSlot(PlayerPickupItemEvent e) {
        Player player = e.getPlayer();
        // Uses the stack carried by the picked-up item entity.
        return findSlotForItem(player, e.getItem().getItemStack());
    }

    public static Integer findSlotForItem(Player player, ItemStack itemStack) {
        Inventory inv = player.getInventory();
        // first compares against the whole stack, amount included, so only an equal stack is
        // found.
        int slot = inv.first(itemStack);
        if (slot != -1) {
            ItemStack existingStack = inv.getItem(slot);
            if (existingStack == null) slot = -1;

            else if (existingStack.getAmount() >= existingStack.getMaxStackSize()) {
                slot = -1;
            }
        }

        if (slot == -1) {
            slot = inv.firstEmpty();
        }

        // Null means there is neither a matching partial stack nor an empty slot.
        if (slot == -1) return null;
        return slot;
    }

    public static ItemStack copyWithAmount(ItemStack itemStack, int amount) {
        // Clones before changing the amount, so the input stack keeps its amount.
        ItemStack item = itemStack.clone();
        item.setAmount(amount);
        return item;
    }

    public static boolean isArmorSlot(EquipmentSlot slot) {
        // True only for the four armor slots; hands give false.
        return slot == EquipmentSlot.HEAD
                || slot == EquipmentSlot.CHEST
                || slot == EquipmentSlot.LEGS
                || slot == EquipmentSlot.FEET;
    }

    public static ItemStack copyStack(ItemStack item) {
        // Builds a new stack of the same type and amount, then applies the source meta.
        ItemStack copy = new ItemStack(item.getType());
        copy.setAmount(item.getAmount());
        copy.setItemMeta(item.getItemMeta());
        return copy;
    }

    public static boolean isDamaged(ItemStack stack) {
        // Stacks without Damageable meta report 0 for both values, so they never count as damaged.
        return getRemainingDurability(stack) < getMaxDurability(stack);
    }

    public static EquipmentSlot getEquipmentSlot(Material material) {
        // Name suffixes decide first; any name ending in _SCUTE maps to HEAD as well.
        if (material.toString().endsWith("_HELMET") || material.toString().endsWith("_SCUTE")) {
            return EquipmentSlot.HEAD;
        }
        if (material.toString().endsWith("_CHESTPLATE")) {
            return EquipmentSlot.CHEST;
        }
        if (material.toString().endsWith("_LEGGINGS")) {
            return EquipmentSlot.LEGS;
        }
        if (material.toString().endsWith("_BOOTS")) {
            return EquipmentSlot.FEET;
        }
        // A few named items map directly; anything else gives null.
        return switch (material) {
            case ELYTRA -> EquipmentSlot.CHEST;
            case CARVED_PUMPKIN -> EquipmentSlot.HEAD;
            case SHIELD -> EquipmentSlot.OFF_HAND;
            default -> null;
        };
    }

    public static boolean isLeatherArmor(Material type) {
        // Only the four leather armor pieces count.
        return switch (type) {
            case LEATHER_HELMET, LEATHER_CHESTPLATE, LEATHER_LEGGINGS, LEATHER_BOOTS -> true;
            default -> false;
        };
    }

    public static ItemStack getAnvilResult(AnvilInventory inventory) {
        // On Paper the result comes from getResult; otherwise it is read from slot 2, the anvil's
        // output slot.
        if (ReflectionUtil.isPaperServer()) {
            return inventory.getResult();
        } else {
            return inventory.getItem(2);
        }
    }

    public static boolean isPotion(Material type) {
        // Covers drinkable, splash and lingering potions.
        return type == Material.POTION || type == Material.SPLASH_POTION || type == Material.LINGERING_POTION;
    }

	/**
	 * Returns the changed meta without writing it back; the caller must pass it to setItemMeta.
	 */
	public static ItemMeta applyColorMeta(ItemStack stack, final Color color) {
		ItemMeta meta = stack.getItemMeta();
		applyColor(meta, color);
		return meta;
	}

	/**
	 * The type pattern picks the meta kind. Potions get the color and hide the extra tooltip;
	 * leather armor gets the color and hides the dye line. Other meta is left alone. No case
	 * covers null, so a null meta throws.
	 */
	public static void applyColor(ItemMeta stack, final Color color) {
		switch (stack) {
			case PotionMeta potionMeta -> {
				potionMeta.setColor(color);
				potionMeta.addItemFlags(ItemFlag.HIDE_ADDITIONAL_TOOLTIP);
			}
			case LeatherArmorMeta armorMeta -> {
				armorMeta.setColor(color);
				armorMeta.addItemFlags(ItemFlag.HIDE_DYE);
			}
			default -> {
			}
		}
	}

	/**
	 * Undoes applyColor: clears the color and removes the matching hide flag for each meta kind.
	 */
	public static void clearColorMeta(ItemMeta meta) {
		switch (meta) {
			case PotionMeta potionMeta -> {
				potionMeta.setColor(null);
				potionMeta.removeItemFlags(ItemFlag.HIDE_ADDITIONAL_TOOLTIP);
			}
			case LeatherArmorMeta armorMeta -> {
				armorMeta.setColor(null);
				armorMeta.removeItemFlags(ItemFlag.HIDE_DYE);
			}
			default -> {
			}
		}
	}

	@Nullable
	public static Integer getColorRgb(ItemStack stack) {
		// A missing color gives null. Otherwise the color is packed as RGB, e.g. pure red becomes
		// 16711680.
		final Color color = getColor(stack);
		if (color == null) return null;
		return color.asRGB();
	}

	@Nullable
	public static Color getColor(ItemStack stack) {
		if (stack == null) return null;
		Color color = null;
		// The case null branch covers stacks without meta, and default covers meta with no color,
		// so both return null.
		return switch (stack.getItemMeta()) {
			case PotionMeta meta -> meta.getColor();
			case LeatherArmorMeta armorMeta -> armorMeta.getColor();
			case null, default -> color;
		};
	}

	/**
	 * True for any potion or leather armor meta, even when no color has been set.
	 */
	public static boolean hasColor(ItemStack stack) {
		if (stack == null) return false;
        return stack.getItemMeta() instanceof PotionMeta
                || stack.getItemMeta() instanceof LeatherArmorMeta;
	}

	public static boolean hasLoyalty(@Nullable ItemStack stack) {
		// Null stacks and null meta both count as having no Loyalty.
		return stack != null && stack.getItemMeta() != null && stack.getItemMeta().hasEnchant(Enchantment.LOYALTY);
	}

	public static int getLoyaltyLevel(@Nullable ItemStack stack) {
		// The same guards give level 0.
		return stack != null && stack.getItemMeta() != null ? stack.getItemMeta().getEnchantLevel(Enchantment.LOYALTY) : 0;
	}

	public static void playPickupSound(Location location) {
		// Plays at volume 0.2. The pitch is two random floats subtracted, scaled by 1.4 and raised
		// by 2, so with floats in [0, 1) it falls between 0.6 and 3.4.
		location.getWorld().playSound(
            location,
			Sound.ENTITY_ITEM_PICKUP,
            0.2F,
            ((PathUtils.random.nextFloat() - PathUtils.random.nextFloat()) * 1.4F + 2.0F));
	}

    public static int getDamage(ItemStack itemStack) {
        // Meta that is not Damageable reports 0 damage.
        return itemStack.getItemMeta() instanceof Damageable damageable ? damageable.getDamage() : 0;
    }

    public static void setDamage(ItemStack itemStack, int damage) {
        // Only Damageable meta is changed; for other stacks the call does nothing.
        if (itemStack.getItemMeta() instanceof Damageable damageable) {
            damageable.setDamage(damage);
            itemStack.setItemMeta(damageable);
        }
    }

    public static void copyItemFlags(ItemStack fromStack, ItemStack toStack) {
        // Adds the source flags on top of the target's own; no flag is removed.
        ItemMeta meta = toStack.getItemMeta();
        meta.addItemFlags(fromStack.getItemMeta().getItemFlags().toArray(new ItemFlag[0]));
        toStack.setItemMeta(meta);
    }

    /**
     * Items that can't stack.
     */
    public static boolean isFlagged(ItemStack itemStack) {
        // Goes through getMaxStackSize, so a stack-size override on the meta counts; a null stack
        // gives 0 and so false.
        return getMaxStackSize(itemStack) == 1;
    }

    public static boolean isEquipment(ItemStack itemStack) {
        // Only materials that map to an armor slot count; a shield maps to OFF_HAND and is
        // excluded.
        EquipmentSlot slot = getEquipmentSlot(itemStack.getType());
        return slot != null && isArmorSlot(slot);
    }

    /**
     * A note block only sounds with air above it.
     */
    public static boolean isSupportMaterial(Material material) {
        return material.isAir();
    }

    public static boolean isIgnoredMaterial(Material material) {
        // Materials that cannot exist as items count as ignored.
        return !material.isItem();
    }

    public static boolean isValidItem(ItemStack itemStack) {
        // Any stack that carries meta passes.
        return itemStack.hasItemMeta();
    }

    public static boolean isPaperBased(Material material) {
        return material == Material.PAPER;
    }

    public static boolean hasAnyEnchant(ItemStack itemStack) {
        // True when the stack reports at least one enchantment.
        return !itemStack.getEnchantments().isEmpty();
    }

    /**
     * A single item, as an exact recipe choice matches it.
     */
    public static ItemStack toRecipeItem(ItemStack itemStack) {
        // Keeps type and meta and sets the amount to 1.
        return copyWithAmount(itemStack, 1);
    }

    public static void clearCustomData(ItemStack itemStack) {
        ItemMeta meta = itemStack.getItemMeta();
        // A stack without meta is left alone.
        if (meta == null) return;
        // Each key in the meta's persistent data container is removed, and the meta is then
        // written back.
        for (NamespacedKey key : meta.getPersistentDataContainer().getKeys()) {
            meta.getPersistentDataContainer().remove(key);
        }
        itemStack.setItemMeta(meta);
    }

    @Nullable
    public static String getOrigName(ItemStack itemStack) {
        ItemMeta meta = itemStack.getItemMeta();
        // Null when there is no meta or no display name.
        return meta != null && meta.hasDisplayName() ? meta.getDisplayName() : null;
    }

    /**
     * Turns target into a copy of source, in place.
     */
    public static void replaceItem(ItemStack target, ItemStack source) {
        // Type, meta and amount are copied in that order onto the same target object.
        target.setType(source.getType());
        target.setItemMeta(source.getItemMeta());
        target.setAmount(source.getAmount());
    }

    public static void consumeArrow(Player player) {
        // Removes one plain arrow from wherever the inventory holds one; if there is none, nothing
        // changes.
        player.getInventory().removeItem(new ItemStack(Material.ARROW, 1));
    }
}
