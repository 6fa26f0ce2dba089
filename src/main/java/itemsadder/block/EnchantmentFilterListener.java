/*
 * Strips each custom item's blocked enchantments at three points: enchanting-table offers, the
 * final set applied by the table, and anvil output. Items flagged to block all enchantments get a
 * cancelled table event or an empty anvil result when the second input is an enchanted book.
 * Otherwise getBlockedEnchants supplies the list, and null means no filtering. All three handlers
 * run at LOWEST so later handlers see the filtered state.
 */
package itemsadder.block;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.enchantments.EnchantmentOffer;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.enchantment.EnchantItemEvent;
import org.bukkit.event.enchantment.PrepareItemEnchantEvent;
import org.bukkit.event.inventory.PrepareAnvilEvent;
import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;

public class EnchantmentFilterListener implements ListenerModule {
    final ItemRegistry itemResolver;

    /**
     * Creates the enchantment filter module backed by the supplied
     * {@link ItemRegistry} and registers it on {@code owner}.
     *
     * @param owner        the host plugin
     * @param itemResolver registry of custom items
     */
    public EnchantmentFilterListener(Plugin owner, ItemRegistry itemResolver) {
        this.itemResolver = itemResolver;
        EventRegistrar.registerIfAbsent(this, owner);
    }

    @EventHandler(priority = EventPriority.LOWEST)
    private void onPrepareEnchant(PrepareItemEnchantEvent e) {
        ItemStack item = e.getItem();
        CustomItem customItem = itemResolver.getCustomItem(item);
        if (customItem == null) return;

        if (customItem.isBlockAllEnchants()) {
            e.setCancelled(true);
            return;
        }

        // Despite the name, this holds the blocked enchantments, and offers whose enchantment is
        // in it get replaced.
        ArrayList<Enchantment> allowed = customItem.getBlockedEnchants();
        if (allowed == null) return;

        List<EnchantmentOffer> allowedOffers = new ArrayList<>();
        for (EnchantmentOffer offer : e.getOffers()) {
            if (offer == null)
                continue;
            if (!allowed.contains(offer.getEnchantment())) {
                allowedOffers.add(offer);
                continue;
            }
            // If no allowed offer has been seen yet, the blocked offer is left as the server built
            // it.
            if (allowedOffers.size() == 0)
                continue;
            // The blocked offer is overwritten with the first allowed one. For offers [A blocked,
            // B allowed, C blocked], A stays, B is kept, and C becomes B's enchantment, level and
            // cost.
            offer.setEnchantment(allowedOffers.get(0).getEnchantment());
            offer.setEnchantmentLevel(allowedOffers.get(0).getEnchantmentLevel());
            offer.setCost(allowedOffers.get(0).getCost());
        }
        // The event is cancelled only when none of the offers was allowed.
        if (allowedOffers.size() == 0)
            e.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.LOWEST)
    private void onEnchantItem(EnchantItemEvent e) {
        CustomItem customItem = itemResolver.getCustomItem(e.getItem());
        if (customItem == null) return;

        ArrayList<Enchantment> toRemove = customItem.getBlockedEnchants();
        if (toRemove == null) return;

        // Only blocked entries are removed from the map, so the other enchantments the table
        // picked are still applied.
        for (Enchantment enchantment : toRemove) {
            e.getEnchantsToAdd().remove(enchantment);
        }
    }

    @EventHandler(priority = EventPriority.LOWEST)
    private void onPrepareAnvil(PrepareAnvilEvent e) {
        AnvilInventory inv = e.getInventory();
        ItemStack resultItem = e.getResult();
        if (resultItem == null || resultItem.getType() == Material.AIR) return;

        ItemStack enchantBook = inv.getItem(1);
        // An empty second slot means plain renaming or repair, which is not filtered.
        if (enchantBook == null || enchantBook.getType() == Material.AIR)
            return;

        ItemStack firstItem = inv.getItem(0);
        if (firstItem == null) return;

        CustomItem customItem = itemResolver.getCustomItem(firstItem);
        if (customItem == null) return;

        ArrayList<Enchantment> nullEnchants = customItem.getBlockedEnchants();
        // A block-all item loses the output only when the second input is a book, so combining two
        // items still goes through the per-enchant pass below.
        if (enchantBook.getType() == Material.ENCHANTED_BOOK && customItem.isBlockAllEnchants()) {
            cancelAnvilResult(e);
            return;
        }
        // Items without a blocked list return here, after the block-all check above.
        if (nullEnchants == null) return;

        if (enchantBook.getType() == Material.ENCHANTED_BOOK) {
            if (customItem.isBlockAllEnchants()) {
                cancelAnvilResult(e);
                return;
            }
            // The result is cleared as soon as the book stores any one blocked enchantment.
            EnchantmentStorageMeta meta = (EnchantmentStorageMeta) enchantBook.getItemMeta();
            for (Enchantment enchantment : nullEnchants) {
                if (meta.hasStoredEnchant(enchantment)) {
                    cancelAnvilResult(e);
                    return;
                }
            }
        }

        // Bukkit's getItemMeta hands back a copy, so result is edited here and written back with
        // setItemMeta at the end.
        ItemMeta firstMeta = firstItem.getItemMeta();
        ItemMeta bookMeta = enchantBook.getItemMeta();
        ItemMeta result = resultItem.getItemMeta();

        // For each blocked enchantment, the level on the first item wins, then the level on the
        // second, and otherwise it is stripped from the output, so the anvil cannot add or raise a
        // blocked enchantment.
        for (Enchantment nullEnchant : nullEnchants) {
            if (firstMeta.hasEnchant(nullEnchant)) {
                // Passing true allows levels above the vanilla maximum, so an existing high level
                // is kept as it is.
                result.addEnchant(nullEnchant, firstMeta.getEnchantLevel(nullEnchant), true);
            } else if (bookMeta.hasEnchant(nullEnchant)) {
                result.addEnchant(nullEnchant, bookMeta.getEnchantLevel(nullEnchant), true);
            } else {
                result.removeEnchant(nullEnchant);
            }
        }
        resultItem.setItemMeta(result);
    }

    /**
     * Setting null empties the anvil output slot, so the player has nothing to take.
     */
    private static void cancelAnvilResult(PrepareAnvilEvent e) {
        e.setResult(null);
    }
}
