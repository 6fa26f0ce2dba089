/*
 * Hides chosen players from others by marking them invisible, and by flagging their outgoing
 * metadata packets through EntityMetadataPacketAdapter. The first addPlayer registers the Bukkit
 * event handlers and the packet adapter. Later adds only record the player and entity id in static
 * lists that the adapter reads. removePlayer and shutdown undo the hiding and refresh views.
 * Hand-slot changes of hidden players schedule a hotbar sync and a resend of both hand slots.
 */
package itemsadder.block;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.wrappers.EnumWrappers;

import dev.lone.itemsadder.Main;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;

public class EquipmentHidingListener implements Listener {
    private static EquipmentHidingListener instance;
    private boolean registered;
    /**
     * Static, so they are shared with the packet adapter; players and entityIds are updated
     * together. Adding the same player twice stores two entries, and one removal drops only one.
     */
    static List<Player> players = new ArrayList<>();
    static List<Integer> entityIds = new ArrayList<>();
    private PacketAdapter packetAdapter;

    public static EquipmentHidingListener getInstance() {
        if (instance == null) {
            instance = new EquipmentHidingListener();
        }
        return instance;
    }

    // Register once we need hiding
    private void register() {
        // Set before registration, so later addPlayer calls do not register the listener or the
        // adapter again.
        registered = true;
        EventRegistrar.register(this, Main.getInstance());

        packetAdapter = new EntityMetadataPacketAdapter(this,new PacketAdapter.AdapterParameteters().plugin(Main.getInstance()).types(
                PacketType.Play.Server.ENTITY_EQUIPMENT,
                PacketType.Play.Server.ENTITY_METADATA
        ));
        PacketManager.addListener(packetAdapter);
    }

    // Unregistered on shutdown
    private void unregister() {
        // Clears the flag and detaches only the packet adapter.
        registered = false;
        PacketManager.removeListener(packetAdapter);
    }

    public static void shutdown() {
        if (instance == null) return;
        // The adapter is removed before players are unhidden, so the refreshed metadata sent by
        // removePlayer is no longer flagged invisible.
        instance.unregister();
        instance.removeAllPlayers();
    }

    public void addPlayer(Player player) {
        if (!registered) {
            register();
        }
        players.add(player);
        entityIds.add(player.getEntityId());
        EntityHelper.getApi().resetPlayerView(player);
        EntityHelper.getApi().setEntityInvisible(player,true);
    }

    public void removePlayer(Player player) {
        players.remove(player);
        // The cast selects List.remove(Object), so the id value is removed rather than an entry at
        // that index.
        entityIds.remove((Integer) player.getEntityId());
        EntityHelper.getApi().setEntityInvisible(player,false);
        // Send 'unhidden' entity metadata
        EntityHelper.getApi().refreshPlayerView(player);
    }

    public void removeAllPlayers() {
        // Iterates over a copy, because removePlayer removes from players during the loop.
        for (Player player : new ArrayList<>(players)) {
            removePlayer(player);
        }
        players.clear();
    }

    @EventHandler
    private void onPlayerJoin(PlayerJoinEvent event) {
        // When there's any player joins, any previously hidden player should be re-hidden to the new player
        for (Player player : players) {
            EntityHelper.getApi().setEntityInvisible(player,true);
            EntityHelper.getApi().resetPlayerView(player);

        }
    }

    @EventHandler
    private void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        players.remove(player);
        // Only the tracking entries are dropped; no unhide is sent for a player who has left.
        entityIds.remove((Integer) player.getEntityId());
    }

    @EventHandler
    private void onItemHeld(PlayerItemHeldEvent event) {
        refreshEquipment(event.getPlayer());
    }

    @EventHandler
    private void onSwapHandItems(PlayerSwapHandItemsEvent event) {
        refreshEquipment(event.getPlayer());
    }

    private void refreshEquipment(Player player) {
        if (players.contains(player)) {
            // Runs after a delay of 2 rather than at once, so the sync and resend happen after the
            // held item or swap event has finished.
            SchedulerUtils.runSyncLater(() -> {
                PlayerUtils2.syncHotbar(player,false);
                sendEquipment(player);
            }, 2L);
        }
    }

    // Resends both hand slots
    private static void sendEquipment(Player player) {
        sendSlot(player, EnumWrappers.ItemSlot.MAINHAND);
        sendSlot(player, EnumWrappers.ItemSlot.OFFHAND);
    }

    private static void sendSlot(Player player, EnumWrappers.ItemSlot slot) {
        EquipmentPacketBase packet = PlayerUtils2.createEquipmentPacket(player, slot, null);
        PacketManager.setCached(packet.getPacketContainer().getHandle(), true);
        packet.send(player);
    }
}
