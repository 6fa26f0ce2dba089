/*
 * Static helpers that send per-player client effects. A lazily created singleton holds the
 * PlayerActionHandler that NmsProvider supplies, and the helpers either delegate to it or build
 * packets through ActionDelayData, ProtocolLib containers and PacketManager. The slot-sync helpers
 * use container 0 with raw window slot numbers: 36 to 44 for the hotbar and 45 for the off hand.
 */
package itemsadder.block;

import itemsadder.m.NmsProvider;
import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.wrappers.BlockPosition;
import com.comphenix.protocol.wrappers.EnumWrappers;

import java.util.Iterator;

import org.bukkit.EntityEffect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.util.Vector;
import org.jetbrains.annotations.Nullable;

public final class PlayerUtils2 {
    public static final int hotbarStart = 36;
    /**
     * Created when the singleton is built, which happens on the first getImpl call.
     */
    private final PlayerActionHandler impl = (PlayerActionHandler)NmsProvider.createInstance(PlayerActionHandler.class);
    private static PlayerUtils2 instance = null;

    PlayerUtils2() {
    }

    /**
     * Creates the instance on the first call and reuses it afterwards.
     */
    private static PlayerUtils2 getInstance() {
        if (instance == null) {
            instance = new PlayerUtils2();
        }

        return instance;
    }

    public static PlayerActionHandler getImpl() {
        return getInstance().impl;
    }

    public static void swingHandAnimation(Player player, org.bukkit.inventory.EquipmentSlot hand) {
        getImpl().swingHand(player, hand);
    }

    public static void syncOffHand(Player player) {
        ItemStack item = player.getInventory().getItemInOffHand();
        int container = 0;
        // Resends the real off-hand item to window slot 45 of container 0.
        sendSetSlot(player, item, 45, container);
    }

    public static void syncHeldItem(Player player, ItemStack item) {
        int container = 0;
        // The hotbar index is offset by 36, so held slot 2 maps to window slot 38.
        sendSetSlot(player, item, 36 + player.getInventory().getHeldItemSlot(), container);
    }

    public static void setOffHandItem(Player player, ItemStack item) {
        player.getInventory();
        int container = 0;
        // Sends the given item to off-hand slot 45, not the item the inventory holds.
        sendSetSlot(player, item, 45, container);
    }

    public static void syncHotbar(Player p, boolean forceOutHand) {
        int hotbarSlot = p.getInventory().getHeldItemSlot();
        PlayerInventory inventory = p.getInventory();
        int container = 0;
        // The window slot, starting at hotbarStart and rising by one per hotbar index.
        int windowSlot = 36;

        for(int i = 0; i <= 8; ++i) {
            // The held slot is skipped unless forceOutHand is true.
            if (forceOutHand || hotbarSlot != i) {
                sendSetSlot(p, inventory.getItem(i), windowSlot, container);
            }

            ++windowSlot;
        }

    }

    public static void sendSlotItem(Player player, ItemStack item, int slot) {
        // Uses the player's open container id rather than 0, so the slot number must follow that
        // container's layout.
        int container = getImpl().getContainerId(player);
        sendSetSlot(player, item, slot, container);
    }

    public static void sendSetSlot(Player player, ItemStack item, int slot, int container) {
        // A null item becomes air, so the packet clears the slot.
        if (item == null) {
            item = new ItemStack(Material.AIR);
        }

        ActionDelayData actionData = new ActionDelayData();
        actionData.setContainerId(container);
        actionData.setItem(item);
        actionData.setDelay(slot);
        actionData.send(player);
    }

    /**
     * Gives the slot name for the six listed slots; any other value returns null.
     */
    public static String slotName(org.bukkit.inventory.EquipmentSlot slot) {
        switch (slot) {
            case CHEST:
                return "chest";
            case FEET:
                return "feet";
            case HAND:
                return "mainhand";
            case HEAD:
                return "head";
            case LEGS:
                return "legs";
            case OFF_HAND:
                return "offhand";
            default:
                return null;
        }
    }

    public static boolean isMicroTeleport(PlayerTeleportEvent teleportEvent) {
        // Matches a PLUGIN-cause teleport with exactly equal X and Z and a Y rise between about
        // 0.0049 and 0.00509. That range brackets the 0.005 lift nudgePlayer applies and allows
        // for floating-point error.
        return teleportEvent.getCause() == TeleportCause.PLUGIN && teleportEvent.getFrom().getX() == teleportEvent.getTo().getX() && teleportEvent.getFrom().getZ() == teleportEvent.getTo().getZ() && teleportEvent.getTo().getY() - teleportEvent.getFrom().getY() >= 0.004900000058114529D && teleportEvent.getTo().getY() - teleportEvent.getFrom().getY() <= 0.005090000107884407D;
    }

    public static void resetPlayerState(Player p) {
        PlayerAbilities.getService().reset(p);
    }

    public static void nudgePlayer(Player player) {
        Location loc = player.getLocation();
        // Lifts by 0.005 and teleports with Bukkit's default PLUGIN cause, which lets
        // isMicroTeleport recognise the move.
        loc.setY(loc.getY() + 0.005D);
        player.teleport(loc);
        PlayerAbilities.getService().setFlightState(player, true, true, 1.0E-10F);
        player.setVelocity(new Vector(0, 0, 0));
    }

    public static void sendBlockBreakAnimation(Player p, Vector loc, int breakTime, int breakerId) {
        PacketContainer blockDestroy = new PacketContainer(PacketType.Play.Server.BLOCK_BREAK_ANIMATION);
        // Integer 0 carries breakerId and integer 1 carries breakTime; the block position comes
        // from the vector.
        blockDestroy.getBlockPositionModifier().write(0, new BlockPosition(loc));
        blockDestroy.getIntegers().write(0, breakerId).write(1, breakTime);
        Iterator iterator = p.getLocation().getWorld().getPlayers().iterator();

        while(iterator.hasNext()) {
            Player viewer = (Player)iterator.next();
            // Sends to every player in the same world within 6 blocks of p, including p.
            if (viewer.getLocation().distance(p.getLocation()) <= 6.0D) {
                PacketManager.sendPacketSafe(viewer, blockDestroy, false);
            }
        }

    }

    public static Block getLookedAtBlock(Player player) {
        // Finds the target block within 8 blocks, treating LocationUtils.transparentMaterials as
        // see-through.
        return player.getTargetBlock(LocationUtils.transparentMaterials, 8);
    }

    public static Block getLookedAtBlockAlt(Player player) {
        // Same as getLookedAtBlock, but uses the transparentMaterialsAlt set.
        return player.getTargetBlock(LocationUtils.transparentMaterialsAlt, 8);
    }

    public static void playTotemAnimation(Player player) {
        // Entity status packet with the totem-resurrect status for the player's own id, sent only
        // to that player.
        PacketContainer statusPacket = new PacketContainer(PacketType.Play.Server.ENTITY_STATUS);
        statusPacket.getIntegers().write(0, player.getEntityId());
        statusPacket.getBytes().write(0, EntityEffect.TOTEM_RESURRECT.getData());
        PacketManager.sendPacket(player, statusPacket);
    }

    @Nullable
    public static EquipmentPacketBase createEquipmentPacket(Player player, EnumWrappers.ItemSlot slot, ItemStack item) {
        // Builds a packet holding one slot item and the player's entity id; this method does not
        // send it.
        EquipmentPacketBase packet = new EquipmentPacketImpl();
        ((EquipmentPacketImpl)packet).setSlotItem(slot, item);
        packet.setEntityId(player.getEntityId());
        return packet;
    }
}
