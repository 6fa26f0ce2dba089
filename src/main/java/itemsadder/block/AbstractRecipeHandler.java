/*
 * Base for the version-specific recipe book handlers that RecipeBookManager holds. The static
 * methods react to a craft attempt on a CustomRecipe: an optional no-permission chat line, then an
 * auto-recipe packet for custom recipe types. If the popup setting is on, a copy of the result
 * item with a glyph-prefixed name also goes to ItemAdapterHolder.updateItem. Subclasses supply
 * recipe loading, shaped matching and furnace keys, and the two packet adapters that initListeners
 * hands to PacketManager. reload undoes that setup and empties the player and recipe caches.
 */
package itemsadder.block;

import beer.devs.fastnbt.nms.Version;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.ProtocolManager;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.wrappers.MinecraftKey;

import dev.lone.itemsadder.Main;

import java.util.HashMap;
import java.util.Set;
import java.util.WeakHashMap;

import net.kyori.adventure.key.Key;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.format.TextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Bukkit;
import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;
import org.bukkit.block.Furnace;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.ShapedRecipe;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractRecipeHandler implements RecipebookWrapper, Listener {

    public static String FAKE_PREFIX = "zzzfake_";
    protected final Main plugin;
    public final ItemRegistry registry;

    /**
     * Differs from onCraftImmediate only in queuing onCraftRecipe through
     * SchedulerUtils.runSyncLater with delay 1, so the packets go out on a later run rather than
     * inside the current call.
     */
    public static void onCraftDelayed(Player player, CustomRecipe customRecipe) {
        if (ItemsAdderSettings.showNoPermissionChat) {
            PluginLogger.sendPrefixed(player, Main.langFile.getMessage("no-craft-permission"));
        }

        SchedulerUtils.runSyncLater(() -> onCraftRecipe(player, customRecipe), 1L);
    }

    public static void onCraftImmediate(Player player, CustomRecipe customRecipe) {
        if (ItemsAdderSettings.showNoPermissionChat) {
            PluginLogger.sendPrefixed(player, Main.langFile.getMessage("no-craft-permission"));
        }

        onCraftRecipe(player, customRecipe);
    }

    /**
     * The two steps are independent. The packet step goes through the handler RecipeBookManager
     * holds, and the base sendAutoRecipe sends nothing from 1.21.3 on.
     */
    public static void onCraftRecipe(Player player, CustomRecipe customRecipe) {
        if (customRecipe.isCustomRecipeType())
            RecipeBookManager.getHandler().sendAutoRecipe(player, ((Keyed) customRecipe.getRecipe()).getKey());

        if (ItemsAdderSettings.showNoPermissionPopup) {
            // The rename below touches only this clone.
            ItemStack result = customRecipe.getStack().clone();
            Component displayName = ItemUtils.getItemNameComponent(result);
            if (displayName == null) displayName = Component.translatable(ItemAdapterHolder.getAdapter().getMaterialId(result.getType()));
            // The font is set explicitly because this name becomes a child of the glyph component,
            // and Adventure children otherwise inherit the parent's GUI font.
            Component finalDisplayName = displayName.font(Key.key("minecraft:default"));
            // Prefix the name with a glyph from the internal GUI font
            ItemUtils.setCustomName(
                    result,
                    Component.text("!A@")
                            .color(TextColor.color(255, 255, 255))
                            .decoration(TextDecoration.ITALIC, false)
                            .font(Key.key("_iainternal:gui"))
                            .append(finalDisplayName));
            // A CraftingTableRecipe ends at 0, a SmithingRecipe at 3, and any other CustomRecipe
            // keeps 2.
            int containerId = 2;
            if (customRecipe instanceof CraftingTableRecipe) containerId = 0;
            if (customRecipe instanceof SmithingRecipe) containerId = 3;
            ItemAdapterHolder.updateItem(player, result, containerId);
        }
    }

    /**
     * Keyed by Player. Weak keys let entries go once a Player is unreachable, besides the explicit
     * removal in onPlayerQuit and reload.
     */
    public WeakHashMap cachedPlayers = new WeakHashMap<>();

    protected HashMap recipeCache = new HashMap<>();

    /**
     * This class never assigns them; initListeners and reload pass them to PacketManager as they
     * stand.
     */
    protected PacketAdapter packetListener;
    protected PacketAdapter packetListenerExtra;

    private RecipeListener2 craftingListener;
    private PickupAndClickListener refreshListener;

    public AbstractRecipeHandler() {
        this.plugin = Main.getInstance();
        this.registry = ItemRegistry.getInstance();
    }

    public abstract void loadRecipes();

    public abstract NamespacedKey getFurnaceKey(Furnace furnace);

    public abstract void setFurnaceKey(Furnace furnace, NamespacedKey key);

    public abstract Set<NamespacedKey> filterRecipes(Set<NamespacedKey> recipes);

    @Nullable
    public abstract String findCraftingRecipe(CraftingInventory inventory);

    public void onReload() {
    }

    /**
     * Straight Bukkit delegation returning its success flag; subclasses may override.
     */
    public boolean addRecipe(Recipe recipe) {
        return Bukkit.addRecipe(recipe);
    }

    public boolean removeRecipe(NamespacedKey key) {
        return Bukkit.removeRecipe(key);
    }

    public void onDisable() {
    }

    public abstract boolean matchesShaped(ShapedRecipe recipe, CraftingInventory inventory);

    /**
     * unlockAllOnJoin wins: with both settings on, only RecipeListener2 is created, and with
     * neither, no listener object is made.
     */
    protected void initListeners() {
        PacketManager.addListener(this.packetListener);
        PacketManager.addListener(this.packetListenerExtra);

        if (ItemsAdderSettings.unlockAllOnJoin) {
            this.craftingListener = new RecipeListener2(this.plugin);
        } else if (ItemsAdderSettings.unlockRecipesAutomatically) {
            this.refreshListener = new PickupAndClickListener(this.plugin, this);
        }
    }

    /**
     * Detaches packet listeners, unregisters event listeners and empties both caches. Either
     * listener field may be null when its option was off.
     */
    public void reload() {
        PacketManager.removeListener(this.packetListener);
        PacketManager.removeListener(this.packetListenerExtra);
        EventRegistrar.unregister(this.craftingListener);
        EventRegistrar.unregister(this.refreshListener);
        this.cachedPlayers.clear();
        this.recipeCache.clear();
        // Unregistering the handler itself also stops onPlayerQuit from pruning cachedPlayers
        // until it is registered again.
        EventRegistrar.unregister(this);
    }

    /**
     * Fills the packet's first integer with the held slot from the item adapter and its first key
     * with the recipe key as a ProtocolLib MinecraftKey.
     */
    public void sendAutoRecipe(Player player, @NotNull NamespacedKey namespacedKey) {
        // Newer versions no longer use this packet
        if (Version.isAtLeast(Version.v1_21_3)) return;
        
        ProtocolManager protocolManager = ProtocolLibrary.getProtocolManager();
        PacketContainer packetContainer = protocolManager.createPacket(PacketType.Play.Server.AUTO_RECIPE);

        packetContainer.getIntegers().write(0, ItemAdapterHolder.getAdapter().getHeldSlot(player));
        packetContainer.getMinecraftKeys().write(0, new MinecraftKey(namespacedKey.getNamespace(), namespacedKey.getKey()));

        PacketManager.sendPacketSafe(player, packetContainer, false);
    }

    @EventHandler(
            ignoreCancelled = true,
            priority = EventPriority.MONITOR
    )
    private void onPlayerQuit(PlayerQuitEvent event) {
        this.cachedPlayers.remove(event.getPlayer());
    }

}
