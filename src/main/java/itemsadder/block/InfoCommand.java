/*
 * Prints a status report to the sender. It covers the plugin version, the resource pack host
 * details, and item and namespace counts. It also gives block usage for each enabled custom block
 * family, font image usage, and loaded-chunk and armor stand totals across all worlds. All counts
 * are read from the registry and id cache on each call and nothing is stored. Every line uses
 * plain sends, so the report works for console and players alike.
 */
package itemsadder.block;

import dev.lone.itemsadder.Main;
import dev.lone.itemsadder.resourcepack.IdCacheManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

public class InfoCommand
extends BaseCommand {
    public InfoCommand() {
        Main.getPluginCommand("iainfo").setExecutor(this);
    }

    @Override
    public boolean onCommand(@NotNull CommandSender commandSender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if (!this.checkPluginReady(commandSender, command)) {
            return true;
        }
        PluginLogger.sendPlain(commandSender, String.valueOf(ChatColor.YELLOW) + "-" + String.valueOf(ChatColor.GOLD) + "=" + String.valueOf(ChatColor.DARK_GRAY) + "[" + String.valueOf(ChatColor.GREEN) + String.valueOf(ChatColor.BOLD) + " ItemsAdder " + String.valueOf(ChatColor.DARK_GRAY) + "]" + String.valueOf(ChatColor.GOLD) + "=" + String.valueOf(ChatColor.YELLOW) + "-");
        PluginLogger.sendPlain(commandSender, String.valueOf(ChatColor.GOLD) + "Version: " + String.valueOf(ChatColor.AQUA) + Main.getInstance().getDescription().getVersion());
        // The host class prints its own lines here, so they sit between the version line and the
        // indented last-update and host-type lines that follow.
        ResourcePackHost.printInfo(commandSender);
        PluginLogger.sendPlain(commandSender, String.valueOf(ChatColor.GRAY) + "     Last update: " + String.valueOf(ChatColor.AQUA) + ItemRegistry.getInstance().resourcePackManager.packDispatcher.getPackModified());
        PluginLogger.sendPlain(commandSender, String.valueOf(ChatColor.GRAY) + "     Host type: " + String.valueOf(ChatColor.AQUA) + ItemsAdderSettings.resourcePackHostType.name());
        // All block usage counts are read up front, even for families whose lines are later
        // skipped because they are disabled.
        int realCount = IdCacheManager.getInstance().getRealBlocksCount();
        int realNoteCount = IdCacheManager.getInstance().getRealNoteBlocksCount();
        int realTransparentCount = IdCacheManager.getInstance().getRealTransparentBlocksCount();
        int realWireCount = IdCacheManager.getInstance().getRealWireBlocksCount();
        int fireCount = IdCacheManager.getInstance().getFireBlocksCount();
        int fontImagesCount = ItemRegistry.getInstance().packGenerator.getCachedSymbolCount();
        // Stays as this placeholder text while the item data or its categories are not loaded, so
        // the report can still be printed during loading.
        String menuItemsCount = "Loading ...";
        if (ItemRegistry.getInstance().itemsAdderData != null && ItemRegistry.getInstance().itemsAdderData.categories != null) {
            // A set is used so that an item listed in several categories is counted once; for
            // example, one id in two categories plus one other id gives 2.
            HashSet<String> itemIds = new HashSet<String>();
            for (ItemCategory2 itemCategory2 : ItemRegistry.getInstance().itemsAdderData.categories.getCategories()) {
                // Only categories whose permission is null add their entries to the count.
                if (itemCategory2.getPermission() != null) continue;
                for (RecipeView recipeView : (ArrayList<RecipeView>) itemCategory2.getEntries()) {
                    itemIds.add(recipeView.getResultItem().getNamespacedID());
                }
            }
            menuItemsCount = "" + itemIds.size();
        }
        PluginLogger.sendPlain(commandSender, String.valueOf(ChatColor.GOLD) + "Data");
        PluginLogger.sendPlain(commandSender, String.valueOf(ChatColor.GRAY) + " - Items: " + String.valueOf(ChatColor.AQUA) + ItemRegistry.getInstance().itemsByKey.size());
        PluginLogger.sendPlain(commandSender, String.valueOf(ChatColor.GRAY) + " - Items in /ia: " + String.valueOf(ChatColor.AQUA) + menuItemsCount);
        PluginLogger.sendPlain(commandSender, String.valueOf(ChatColor.GRAY) + " - Namespaces: " + String.valueOf(ChatColor.AQUA) + ItemRegistry.getInstance().namespaceMap.size());
        PluginLogger.sendPlain(commandSender, String.valueOf(ChatColor.GRAY) + " - Materials: " + String.valueOf(ChatColor.AQUA) + ItemRegistry.getInstance().itemsByMaterial.size());
        // The whole block section, including the directional count, is skipped when no custom
        // block family is enabled.
        if (ItemsAdderSettings.anyCustomBlockEnabled()) {
            // Walks the registry's full placed-block set on each call and counts the entries whose
            // model reports a state; entries without a model are skipped.
            int directionalCount = 0;
            for (PlacedCustomBlock placedCustomBlock : (LinkedHashSet<PlacedCustomBlock>) ItemRegistry.getInstance().customBlocks) {
                if (placedCustomBlock.placedModel == null || !placedCustomBlock.placedModel.hasState()) continue;
                ++directionalCount;
            }
            // Each enabled family prints its count over the fixed literal after the slash, so a
            // count of 12 shows as "REAL: 12/188".
            if (ItemsAdderSettings.mushroomBlocksEnabled) {
                PluginLogger.sendPlain(commandSender, String.valueOf(ChatColor.GRAY) + " - REAL: " + String.valueOf(ChatColor.AQUA) + realCount + String.valueOf(ChatColor.GRAY) + "/" + String.valueOf(ChatColor.AQUA) + 188);
            }
            if (ItemsAdderSettings.noteBlocksEnabled) {
                PluginLogger.sendPlain(commandSender, String.valueOf(ChatColor.GRAY) + " - REAL_NOTE: " + String.valueOf(ChatColor.AQUA) + realNoteCount + String.valueOf(ChatColor.GRAY) + "/" + String.valueOf(ChatColor.AQUA) + 750);
            }
            if (ItemsAdderSettings.chorusBlocksEnabled) {
                PluginLogger.sendPlain(commandSender, String.valueOf(ChatColor.GRAY) + " - REAL_TRANSPARENT: " + String.valueOf(ChatColor.AQUA) + realTransparentCount + String.valueOf(ChatColor.GRAY) + "/" + String.valueOf(ChatColor.AQUA) + 63);
            }
            if (ItemsAdderSettings.wireBlocksEnabled) {
                PluginLogger.sendPlain(commandSender, String.valueOf(ChatColor.GRAY) + " - REAL_WIRE: " + String.valueOf(ChatColor.AQUA) + realWireCount + String.valueOf(ChatColor.GRAY) + "/" + String.valueOf(ChatColor.AQUA) + 127);
            }
            if (ItemsAdderSettings.fireBlocksEnabled) {
                PluginLogger.sendPlain(commandSender, String.valueOf(ChatColor.GRAY) + " - FIRE: " + String.valueOf(ChatColor.AQUA) + fireCount + String.valueOf(ChatColor.GRAY) + "/" + String.valueOf(ChatColor.AQUA) + 14);
            }
            // The directional line appears only when at least one such block was counted.
            if (directionalCount > 0) {
                PluginLogger.sendPlain(commandSender, String.valueOf(ChatColor.GRAY) + " - Directional states: " + String.valueOf(ChatColor.AQUA) + directionalCount);
            }
        }
        // Font images are shown as the cached symbol count over the generator's glyph count.
        PluginLogger.sendPlain(commandSender, String.valueOf(ChatColor.GRAY) + " Font images: " + String.valueOf(ChatColor.AQUA) + fontImagesCount + String.valueOf(ChatColor.GRAY) + "/" + String.valueOf(ChatColor.AQUA) + ItemRegistry.getInstance().packGenerator.glyphCount);
        int armorStandCount = 0;
        int mobCount = 0;
        int chunkCount = 0;
        // Chunk counts are summed over every loaded world; for example, worlds with 300 and 120
        // loaded chunks give 420.
        for (World world : Bukkit.getWorlds()) {
            chunkCount += world.getLoadedChunks().length;
            for (LivingEntity livingEntity : world.getLivingEntities()) {
                ArmorStand armorStand;
                ItemStack itemStack;
                // Only armor stands whose helmet slot holds a custom item are counted; other
                // living entities and armor stands with plain helmets are ignored.
                if (!(livingEntity instanceof ArmorStand) || (itemStack = (armorStand = (ArmorStand)livingEntity).getHelmet()) == null || !CustomItem.isCustomItem(itemStack)) continue;
                ++armorStandCount;
            }
        }
        PluginLogger.sendPlain(commandSender, String.valueOf(ChatColor.GOLD) + "Loaded chunks " + String.valueOf(ChatColor.GRAY) + "(" + chunkCount + ")");
        PluginLogger.sendPlain(commandSender, String.valueOf(ChatColor.GRAY) + "     Armorstands: " + String.valueOf(ChatColor.AQUA) + armorStandCount);
        PluginLogger.sendPlain(commandSender, String.valueOf(ChatColor.GRAY) + "     Mobs: " + String.valueOf(ChatColor.AQUA) + mobCount);
        return true;
    }
}
