/*
 * Keeps Sharpness and the attack-damage lore right on items improved at an enchanting table or an
 * anvil. The table handler adds the Sharpness level to custom items with custom durability,
 * updates their lore, and puts the stack back in the table. The two anvil handlers refresh the
 * main-hand attribute lore on the output when an enchanted book is the second input. The prepare
 * handler does this when the first input is a custom item, and the click handler does it when the
 * book stores Sharpness. Both anvil handlers depend on the showAttackDamageAsLore setting.
 */
package itemsadder.block;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.enchantment.EnchantItemEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.inventory.PrepareAnvilEvent;
import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.plugin.Plugin;

public class AnvilSharpnessListener implements ListenerModule {

    final Plugin plugin;
    final ItemRegistry itemResolver;

    /**
     * Creates the anvil sharpness/attack-damage handler backed by the supplied
     * {@link ItemRegistry} and registers it on {@code owner}.
     *
     * @param owner        the host plugin
     * @param itemResolver registry of custom items
     */
    public AnvilSharpnessListener(Plugin owner, ItemRegistry itemResolver) {
        plugin = owner;
        this.itemResolver = itemResolver;
        EventRegistrar.registerIfAbsent(this, owner);
    }

    /**
     * MONITOR runs after every other priority and cancelled events are skipped, so this sees only
     * the Sharpness that survived earlier handlers such as the LOWEST-priority enchantment filter.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    private void onEnchantSharpness(EnchantItemEvent e) {

        // The map is keyed by enchantment with the level as value, so null means the table is not
        // adding Sharpness at all.
        Integer sharpness = e.getEnchantsToAdd().get(Enchantment.SHARPNESS);
                
        if (sharpness == null) return;

        CustomItem customItem = itemResolver.getCustomItem(e.getItem());
        if (customItem == null) return;

        if (!customItem.hasCustomDurability()) {
            return;
        }        

        // The unsafe variant applies the level without the usual applicability and level checks,
        // so the base material does not matter.
        e.getItem().addUnsafeEnchantment(Enchantment.SHARPNESS, sharpness);
        
        CustomItem.updateAttributeLore(e.getItem(), EquipSlot.MAINHAND);
                
        // Slot 0 is the item slot of the enchanting inventory, and writing the stack back there
        // makes the added enchantment and lore show up.
        e.getInventory().setItem(0, e.getItem());


    }

    @EventHandler(ignoreCancelled = true)
    private void onInventoryClick(InventoryClickEvent e) {
        if (!ItemsAdderSettings.showAttackDamageAsLore) return;

        if (e.getInventory().getType() != InventoryType.ANVIL) return;
        if (!ItemUtils.isTopInventoryClick(e)) return;
        // Slot 2 is the anvil output, so clicks on the two input slots do nothing here.
        if (e.getSlot() != 2) return;

        if (!(e.getInventory() instanceof AnvilInventory)) return;

        AnvilInventory inv = (AnvilInventory) e.getInventory();
        ItemStack result = inv.getItem(2);
        if (result == null) return;

        ItemStack secondItem = inv.getItem(1);
        if (secondItem == null || secondItem.getType() == Material.AIR) return; 
        
        if (secondItem.getType() != Material.ENCHANTED_BOOK) {                    
            return;
        }
                
        CustomItem customItem = itemResolver.getCustomItem(result);
        // Vanilla results, for which the lookup gives null, still pass, and only custom items
        // without custom durability are skipped.
        if (customItem != null && !customItem.hasCustomDurability()) {
            return;
        }
                
        // The cast holds because the check above already required an enchanted book in slot 1.
        EnchantmentStorageMeta meta = (EnchantmentStorageMeta) secondItem.getItemMeta();
        if (meta.getStoredEnchants().containsKey(Enchantment.SHARPNESS)) {
            CustomItem.updateAttributeLore(result, EquipSlot.MAINHAND);
        }

    }

    /**
     * LOWEST priority updates the lore before any later handler reads or replaces the result.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    private void onPrepareAnvilSharpness(PrepareAnvilEvent e) {
        AnvilInventory inv = e.getInventory();
        ItemStack resultItem = null;

        ItemStack firstItem = inv.getItem(0);
        ItemStack secondItem = inv.getItem(1);

        if (secondItem == null || secondItem.getType() == Material.AIR) return;

        if (secondItem.getType() != Material.ENCHANTED_BOOK) {
            return;
        }

        CustomItem customItem = itemResolver.getCustomItem(firstItem);
        if (customItem == null) return;

        // This is the output the server computed for this pair of inputs, and null means the
        // inputs do not combine.
        resultItem = e.getResult();
        if (resultItem == null) return;
        
        if (ItemsAdderSettings.showAttackDamageAsLore) {
            CustomItem.updateAttributeLore(resultItem, EquipSlot.MAINHAND);
        }

        // The lore is changed on the stack in place and then set back as the output so the shown
        // result carries it.
        e.setResult(resultItem);
    }
}
