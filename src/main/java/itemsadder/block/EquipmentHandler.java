/*
 * Tracks which custom item each player has in every armor slot and fires equip and unequip actions
 * when that changes. refreshEquipment compares the inventory with the remembered per-player map,
 * runs an EquipmentChange for each slot that differs, then replaces the map with a fresh snapshot.
 * A repeating timer, respawn, join and reload all lead to it. On quit and on SaveAllEvent the map
 * is saved as JSON in the player's persistent data, and on join it is read back, so changes made
 * while offline still fire actions.
 */
package itemsadder.block;

import dev.lone.itemsadder.Main;
import dev.lone.itemsadder.api.Events.ItemsAdderLoadDataEvent;
import dev.lone.itemsadder.utils.json.FastJsonUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.scheduler.BukkitRunnable;
import org.jetbrains.annotations.Nullable;

public class EquipmentHandler implements ManagedListener {
    private static final NamespacedKey prevEquipmentKey = new NamespacedKey(Main.getPlugin2(), "prev_custom_items_equipment");
    /**
     * Maps a player UUID to a map of armor slot to custom item; a slot holding no custom item is
     * stored with a null value.
     */
    private final Map equipmentByPlayer;

    public EquipmentHandler() {
        equipmentByPlayer = Collections.synchronizedMap(new HashMap<UUID,Map>());
    }

    @Override
    public void register() {
        EventRegistrar.register(this, Main.getInstance());
        // The async timer does no inventory work itself; it only schedules, with runSyncLater and
        // a delay of 1, a refresh of every online player, first after 35 and then every 35.
        SchedulerUtils.runAsyncTimer((Consumer<BukkitRunnable>) (task) -> {
            SchedulerUtils.runSyncLater(() -> {
                Collection<? extends Player> onlinePlayers = Bukkit.getServer().getOnlinePlayers();

                for (Player player : onlinePlayers) {
                    this.refreshEquipment(player);
                }
            }, 1L);

        }, 35L, 35L);
        QuickbarSpamGuard spamGuard = new QuickbarSpamGuard();
        // The spam guard is built either way but registered only when quickbarSpamKickEnabled is
        // set.
        if (ItemsAdderSettings.quickbarSpamKickEnabled) spamGuard.register();
    }

    /**
     * Only changes an existing entry; a player with no tracked map is ignored.
     */
    public void setSlot(HumanEntity rider, CustomItem item, EquipmentSlot slot) {
        Map<EquipmentSlot, CustomItem> equipment = (Map)this.equipmentByPlayer.get(rider.getUniqueId());
        if (equipment != null) {
            equipment.put(slot, item);
        }

    }

    public void clearSlot(HumanEntity rider, EquipmentSlot slot) {
        Map equipment = (Map)this.equipmentByPlayer.get(rider.getUniqueId());
        if (equipment != null) {
            equipment.remove(slot);
        }

    }

    /**
     * The in-memory map is removed first and written only if it has entries, so an empty or absent
     * map leaves any earlier stored JSON as it was. Each slot is stored by its enum name with the
     * item's namespaced id, or null.
     */
    private void saveEquipment(Player player) {
        Map<EquipmentSlot, CustomItem> equipment = (Map)this.equipmentByPlayer.get(player.getUniqueId());
        this.equipmentByPlayer.remove(player.getUniqueId());
        if (equipment != null && !equipment.isEmpty()) {
            Map<String, String> equipmentMap = new HashMap();
            equipment.forEach((slot, item) -> {
                equipmentMap.put(slot.name(), item != null ? item.namespacedId : null);
            });
            String json = FastJsonUtils.mapToJsonString(equipmentMap);
            PersistentDataUtils.setString(player, prevEquipmentKey, json);
        }
    }

    /**
     * With no stored JSON this does nothing and keeps the map in memory. Otherwise it replaces the
     * player's map with the stored one and refreshes at once, so an item removed while offline
     * fires its unequip actions. A stored slot name that is not an EquipmentSlot makes valueOf
     * throw.
     */
    private void loadEquipment(Player player) {
        String json = PersistentDataUtils.getString(player, prevEquipmentKey);
        if (json != null) {
            Map<EquipmentSlot, CustomItem> equipment = new HashMap();
            this.equipmentByPlayer.put(player.getUniqueId(), equipment);
            FastJsonUtils.parseJsonMap(json).forEach((slot, item) -> {
                equipment.put(EquipmentSlot.valueOf(slot), ItemRegistry.getInstance().getItem(item));
            });
            this.refreshEquipment(player);
        }
    }

    void scheduleRefresh(Player player) {
        SchedulerUtils.runSyncLater(() -> this.refreshEquipment(player), 1L);
    }

    /**
     * A player without a map gets an empty one, so every custom item now worn counts as a change.
     * Example: a helmet remembered as A that is now B gives one change, running A's UNWEAR and
     * then B's WEAR.
     */
    void refreshEquipment(Player player) {
        PlayerInventory inv = player.getInventory();
        Map<EquipmentSlot, CustomItem> equipment = (Map)this.equipmentByPlayer.computeIfAbsent(player.getUniqueId(), (uuid) -> {
            return new HashMap();
        });
        List<EquipmentChange> changes = new ArrayList();
        for (EquipmentSlot slot : ItemUtils.armorSlots) {
            ItemStack newItem = inv.getItem(slot);
            @Nullable CustomItem newCustomItem = ItemRegistry.getInstance().getCustomItem(newItem);
            @Nullable CustomItem prevCustomItem = equipment.get(slot);
            if (!CustomItem.areEqual(newCustomItem, prevCustomItem)) {
                EquipmentChange change = new EquipmentChange(slot, player, prevCustomItem, newCustomItem);
                changes.add(change);
            }

        }
        // The map is rebuilt from a new snapshot taken after all actions have run.
        changes.forEach(EquipmentChange::run);
        equipment.clear();
        equipment.putAll(this.snapshotEquipment(inv));
    }

    private Map snapshotEquipment(PlayerInventory inv) {
        Map<EquipmentSlot, CustomItem> slots = new HashMap();
        for (EquipmentSlot slot : ItemUtils.armorSlots) {
            CustomItem item = ItemRegistry.getInstance().getCustomItem(inv.getItem(slot));
            slots.put(slot, item);
        }
        return slots;
    }

    @EventHandler(
            ignoreCancelled = true,
            priority = EventPriority.HIGHEST
    )
    private void onJoin(PlayerJoinEvent e) {
        this.loadEquipment(e.getPlayer());
    }

    @EventHandler(
            ignoreCancelled = true,
            priority = EventPriority.HIGHEST
    )
    private void onQuit(PlayerQuitEvent e) {
        this.saveEquipment(e.getPlayer());
    }

    @EventHandler(
            ignoreCancelled = true,
            priority = EventPriority.HIGHEST
    )
    private void onRespawn(PlayerRespawnEvent e) {
        this.refreshEquipment(e.getPlayer());
    }

    @EventHandler(
            ignoreCancelled = true,
            priority = EventPriority.HIGHEST
    )
    private void onDeath(PlayerDeathEvent e) {
        // With the map gone, the refresh on respawn fires wear actions for anything still worn,
        // and no unequip actions run for what was lost.
        this.equipmentByPlayer.remove(e.getEntity().getUniqueId());
    }

    @EventHandler(
            ignoreCancelled = true,
            priority = EventPriority.HIGHEST
    )
    private void onShutdown(SaveAllEvent e) {
        Collection<? extends Player> onlinePlayers = Bukkit.getServer().getOnlinePlayers();

        for (Player player : onlinePlayers) {
            this.saveEquipment(player);
        }
    }

    @EventHandler(
            ignoreCancelled = true,
            priority = EventPriority.HIGHEST
    )
    private void onLoadData(ItemsAdderLoadDataEvent e) {
        // Only a reload re-reads stored equipment for players already online; other load causes
        // are ignored.
        if (e.getCause() == ItemsAdderLoadDataEvent.Cause.RELOAD) {
            Collection<? extends Player> onlinePlayers = Bukkit.getServer().getOnlinePlayers();

            for (Player player : onlinePlayers) {
                this.loadEquipment(player);
            }
        }

    }
}
