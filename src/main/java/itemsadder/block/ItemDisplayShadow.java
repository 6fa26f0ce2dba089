/*
 * Keeps a server-side item display entity, not added to the level by this code, and shows it to
 * players purely through packets at a position raised by Y_OFFSET. The constructor fixes the
 * entity's position, a 0.5 shadow radius and its interpolation data. spawnFor is how clients first
 * learn of the entity, moveTo then streams position updates, and despawnFor removes it by the same
 * entity id. The position snapshot and the entity's own coordinates are updated together, and each
 * method filters the supplied viewers by their visibility flags.
 */
package itemsadder.block;

import io.netty.buffer.Unpooled;

import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.EntityType;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_20_R4.CraftWorld;
import org.bukkit.entity.Player;

public class ItemDisplayShadow extends ShadowEntity {
    private final Display.ItemDisplay display;

    public ItemDisplayShadow(Location location) {
        // The stored y is raised by Y_OFFSET, so a location at y 64.0 is held as 64.35, and moveTo
        // compares against this raised value.
        this.position = new PositionSnapshot(location.getX(), location.getY() + Y_OFFSET, location.getZ());
        CraftWorld cWorld = (CraftWorld) location.getWorld();
        ServerLevel level = cWorld.getHandle();
        this.display = new Display.ItemDisplay(EntityType.ITEM_DISPLAY, level);
        this.display.setPos(position.x, position.y, position.z);
        this.display.s(-90F);
        this.display.setShadowRadius(0.5F);
        // Sets the position/rotation interpolation duration to 1 in the entity data, so
        // getNonDefaultValues later carries it in spawnFor's metadata packet.
        this.display.getEntityData().set(Display.DATA_POS_ROT_INTERPOLATION_DURATION_ID, 1);
    }

    @Override
    public void spawnFor(List playerList) {
        Packet spawnPacket = display.dl();
        // Both packets are built once and reused for every viewer; only entity data that differs
        // from its defaults goes into the metadata packet.
        ClientboundSetEntityDataPacket metaPacket = new ClientboundSetEntityDataPacket(display.al(), display.getEntityData().getNonDefaultValues());

        for (int i = 0; i < playerList.size(); i++) {
            PlayerViewer viewer = (PlayerViewer) playerList.get(i);

            // Viewers not flagged visible get neither packet, and moveTo's own visibility check
            // also keeps skipping them.
            if (!viewer.isVisible()) continue;

            sendRawPacket(viewer.player, spawnPacket);
            sendRawPacket(viewer.player, metaPacket);
        }
    }

    @Override
    public void despawnFor(List playerList) {
        ClientboundRemoveEntitiesPacket despawnPacket = new ClientboundRemoveEntitiesPacket(display.al());

        // Unlike spawnFor, the removal goes to every viewer in the list, whatever its visibility
        // flags.
        for (int i = 0; i < playerList.size(); i++) {
            PlayerViewer viewer = (PlayerViewer) playerList.get(i);
            sendRawPacket(viewer.player, despawnPacket);
        }
    }

    @Override
    public void moveTo(double x, double y, double z, List playerList) {
        // Exact double equality on the raised y: a call with y 64.0 while position.y is 64.35
        // returns early and sends nothing.
        if (x == position.x && y + Y_OFFSET == position.y && z == position.z) return;
        position.set(x, y + Y_OFFSET, z);
        display.setPos(x, y + Y_OFFSET, z);

        for (int i = 0; i < playerList.size(); i++) {
            PlayerViewer viewer = (PlayerViewer) playerList.get(i);

            // A viewer must be both visible and partly visible to receive the update.
            if (!viewer.isVisible() || !viewer.isPartlyVisible()) continue;

            // Packet written by hand: id, entity id, position, two angle bytes, on-ground flag
            FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer(30));
            // The 30-byte initial capacity fits 1 id byte, an entity-id VarInt of up to 2 bytes,
            // 24 coordinate bytes and 3 trailing bytes; an entity id of 16384 or more needs a
            // 3-byte VarInt, and the Netty buffer grows to hold it.
            buffer.writeByte(PacketIdTable.spawnPacketId);
            buffer.writeVarInt(display.al());
            buffer.writeDouble(x); // x
            // The same Y_OFFSET is added here as in position, so clients see the stored value.
            buffer.writeDouble(y + Y_OFFSET); // y
            buffer.writeDouble(z); // z
            buffer.writeByte(0);
            buffer.writeByte(0);
            buffer.writeBoolean(false);

            PacketManager.showItemTo(viewer.player, buffer);
        }
    }

    public void sendRawPacket(Player player, Packet packet) {
        // Spawn, metadata and despawn packets all go out through PacketManager's service
        // hideItemFrom call, with the packet object passed as is.
        PacketManager.getService().hideItemFrom(player, packet);
    }
}
