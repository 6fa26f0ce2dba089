/*
 * Mirrors a server-side item display entity to chosen players only through packets. The
 * constructor fixes the start position (the location raised 0.35 on y), the rotation, the shadow
 * and one interpolation value. spawnFor turns that state into one add packet and one metadata
 * packet, which go to each visible viewer. despawnFor sends one remove packet to every listed
 * viewer. moveTo updates the inherited position snapshot and writes a raw position buffer for each
 * viewer that passes both visibility checks.
 */
package itemsadder.block;

import io.netty.buffer.Unpooled;

import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.EntityType;

import org.bukkit.Location;
import org.bukkit.craftbukkit.CraftWorld;
import org.bukkit.entity.Player;

public class ItemDisplayEntity extends ShadowEntity {

	private final Display.ItemDisplay itemDisplay;
	public ItemDisplayEntity(Location location) {
		// Example: a location at y 64.0 is stored as 64.35, and moveTo adds the same 0.35 before
		// it compares or stores.
		position = new PositionSnapshot(location.getX(), location.getY() + 0.35, location.getZ());

		ServerLevel level = ((CraftWorld) location.getWorld()).getHandle();

		itemDisplay = new Display.ItemDisplay(EntityType.ITEM_DISPLAY, level);
		itemDisplay.setPos(position.x, position.y, position.z);
		itemDisplay.setXRot(-90);
		itemDisplay.setShadowRadius(0.5f);
		// spawnFor sends only non-default entity data, so this 1 reaches viewers only if it
		// differs from the entry's default.
		itemDisplay.getEntityData().set(Display.DATA_POS_ROT_INTERPOLATION_DURATION_ID, 1);
	}

	@Override
	public void spawnFor(List<PlayerViewer> playerViewers) {
		// Built once and shared by every viewer; getYHeadRot fills both the seventh and the last
		// argument, and the data field is 0.
		ClientboundAddEntityPacket spawnEntityPacket = new ClientboundAddEntityPacket(
				itemDisplay.getId(),
				itemDisplay.getUUID(),
				itemDisplay.trackingPosition().x(),
				itemDisplay.trackingPosition().y(),
				itemDisplay.trackingPosition().z(),
				itemDisplay.getXRot(),
				itemDisplay.getYHeadRot(),
				itemDisplay.getType(),
				0,
				itemDisplay.getDeltaMovement(),
				itemDisplay.getYHeadRot()
		);

		// Built from the entity data as it is now, so data changed after this call is not in the
		// packet.
		ClientboundSetEntityDataPacket metaDataPacket = new ClientboundSetEntityDataPacket(itemDisplay.getId(), itemDisplay.getEntityData().getNonDefaultValues());
		for (int i = 0; i < playerViewers.size(); i++) {
			PlayerViewer shadowPlayerViewer = playerViewers.get(i);
			// Hidden viewers get neither packet, but despawnFor has no such check and sends its
			// remove packet to them as well.
			if (!shadowPlayerViewer.isVisible()) continue;
			ItemDisplayEntity.this.sendPacket(shadowPlayerViewer.player, spawnEntityPacket);
			ItemDisplayEntity.this.sendPacket(shadowPlayerViewer.player, metaDataPacket);
		}
	}

	@Override
	public void despawnFor(List<PlayerViewer> playerViewers) {
		ClientboundRemoveEntitiesPacket removeEntitiesPacket = new ClientboundRemoveEntitiesPacket(itemDisplay.getId());
		for (int i = 0; i < playerViewers.size(); i++) {
			PlayerViewer shadowPlayerViewer = playerViewers.get(i);
			ItemDisplayEntity.this.sendPacket(shadowPlayerViewer.player, removeEntitiesPacket);
		}
	}

	@Override
	public void moveTo(double x, double y, double z, List<PlayerViewer> playerViewers) {
        // This is an exact double comparison: moveTo(10, 64, 5) right after construction at (10,
        // 64, 5) computes 64 + 0.35 the same way and returns before any packet is built.
        if (x == position.x && y + 0.35 == position.y && z == position.z) return;
        // The stored position takes the y with the 0.35 offset, as the constructor does.
        position.set(x, y + 0.35, z);
        itemDisplay.setPos(x, y + 0.35, z);
        for (int i = 0; i < playerViewers.size(); i++) {
            PlayerViewer playerViewer = playerViewers.get(i);
            if (!playerViewer.isVisible()) continue;
            // A viewer gets the update only if both isVisible and isPartlyVisible hold.
            if (!playerViewer.isPartlyVisible()) continue;
            // The position update packet is written by hand and sent as a raw buffer
            FriendlyByteBuf packetDataSerializer = new FriendlyByteBuf(Unpooled.buffer(30));
            // Layout: the PacketIdTable id as one byte, the entity id as a varint, x, y + 0.35 and
            // z as doubles, two zero bytes, then false; with a one-byte entity id that is 1 + 1 +
            // 24 + 2 + 1 = 29 bytes, and the Netty buffer grows past its initial 30 if needed.
            packetDataSerializer.writeByte(PacketIdTable.spawnPacketId);
            packetDataSerializer.writeVarInt(itemDisplay.getId());
            packetDataSerializer.writeDouble(x);
            packetDataSerializer.writeDouble(y + 0.35);
            packetDataSerializer.writeDouble(z);
            packetDataSerializer.writeByte(0);
            packetDataSerializer.writeByte(0);
            packetDataSerializer.writeBoolean(false);
            // This goes straight to PacketManager.showItemTo rather than through sendPacket.
            PacketManager.showItemTo(playerViewer.player, packetDataSerializer);
        }
    }

	/**
	 * spawnFor and despawnFor send every packet through here, and each one goes to the service's
	 * hideItemFrom.
	 */
	public void sendPacket(Player player, Packet packet) {
		PacketManager.getService().hideItemFrom(player,packet);
	}


}
