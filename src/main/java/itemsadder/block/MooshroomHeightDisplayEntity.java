/*
 * Drives an item display that players see only through packets sent here. The constructor places
 * it at the given location raised 0.35 on y and sets its height, shadow radius and one
 * interpolation entry in getEntityData. spawnFor turns that state into one add and one metadata
 * packet for each visible viewer. despawnFor sends a single remove packet to every listed viewer.
 * moveTo stores the new raised position in the inherited snapshot and encodes a position buffer
 * for each viewer that passes both visibility checks.
 */
package itemsadder.block;

import io.netty.buffer.Unpooled;

import java.util.List;
import java.util.Set;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PositionMoveRotation;
import net.minecraft.world.entity.Relative;
import net.minecraft.world.phys.Vec3;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_21_R4.CraftWorld;
import org.bukkit.entity.Player;

public class MooshroomHeightDisplayEntity extends ShadowEntity {

	private final Display.ItemDisplay itemDisplay;
	public MooshroomHeightDisplayEntity(Location location) {
		// Example: a location at y 5.0 is kept as 5.35, the y that spawnFor and moveTo send.
		position = new PositionSnapshot(location.getX(), location.getY() + 0.35, location.getZ());

		ServerLevel level = ((CraftWorld) location.getWorld()).getHandle();

		itemDisplay = new Display.ItemDisplay(EntityType.ITEM_DISPLAY, level);
		itemDisplay.setPos(position.x, position.y, position.z);
		itemDisplay.setHeight(-90);
		itemDisplay.setShadowRadius(0.5f);
		// spawnFor sends only non-default entries of getEntityData, so this value appears in the
		// metadata packet only if it differs from its default.
		itemDisplay.getEntityData().set(Display.DATA_TRANSFORMATION_INTERPOLATION_DURATION_ID, 1);
	}

	@Override
	public void spawnFor(List<PlayerViewer> playerViewers) {
		// Shared by all viewers; ao() is also the value used to open the metadata packet, the
		// remove packet and the move buffer, and cA() fills the seventh and last arguments.
		ClientboundAddEntityPacket spawnEntityPacket = new ClientboundAddEntityPacket(
				itemDisplay.ao(),
				itemDisplay.cG(),
				itemDisplay.du().x(),
				itemDisplay.du().y(),
				itemDisplay.du().z(),
				itemDisplay.dN(),
				itemDisplay.cA(),
				itemDisplay.an(),
				0,
				itemDisplay.dy(),
				itemDisplay.cA()
		);

		// Captured once before the loop, so data changed later is not included.
		ClientboundSetEntityDataPacket metaDataPacket = new ClientboundSetEntityDataPacket(itemDisplay.ao(), itemDisplay.getEntityData().getNonDefaultValues());
		for (int i = 0; i < playerViewers.size(); i++) {
			PlayerViewer shadowPlayerViewer = playerViewers.get(i);
			// Invisible viewers get neither packet; despawnFor does not check visibility and sends
			// to them anyway.
			if (!shadowPlayerViewer.isVisible()) continue;
			MooshroomHeightDisplayEntity.this.sendPacket(shadowPlayerViewer.player, spawnEntityPacket);
			MooshroomHeightDisplayEntity.this.sendPacket(shadowPlayerViewer.player, metaDataPacket);
		}
	}

	@Override
	public void despawnFor(List<PlayerViewer> playerViewers) {
		ClientboundRemoveEntitiesPacket removeEntitiesPacket = new ClientboundRemoveEntitiesPacket(itemDisplay.ao());
		for (int i = 0; i < playerViewers.size(); i++) {
			PlayerViewer shadowPlayerViewer = playerViewers.get(i);
			MooshroomHeightDisplayEntity.this.sendPacket(shadowPlayerViewer.player, removeEntitiesPacket);
		}
	}

	@Override
	public void moveTo(double x, double y, double z, List<PlayerViewer> playerViewers) {
        // Exact comparison: repeating the last coordinates gives the same y + 0.35, so the method
        // returns without storing or sending.
        if (x == position.x && y + 0.35 == position.y && z == position.z) return;
        // Stores y plus 0.35, as the constructor does.
        position.set(x, y + 0.35, z);
        itemDisplay.setPos(x, y + 0.35, z);
        for (int i = 0; i < playerViewers.size(); i++) {
            PlayerViewer playerViewer = playerViewers.get(i);
            if (!playerViewer.isVisible()) continue;
            // A move is sent only to viewers for which both isVisible and isPartlyVisible are
            // true.
            if (!playerViewer.isPartlyVisible()) continue;
            // The position update packet is written by hand and sent as a raw buffer
            FriendlyByteBuf packetDataSerializer = new FriendlyByteBuf(Unpooled.buffer(30));
            // The varint id is followed by a varint entity id, a fresh buffer for each viewer.
            packetDataSerializer.writeVarInt(PacketIdTable.spawnPacketId);
            packetDataSerializer.writeVarInt(itemDisplay.ao());
            // Holds the moved coordinates with y raised by 0.35, matching position, and 0 for both
            // angle arguments.
            PositionMoveRotation positionMoveRotation = new PositionMoveRotation(new Vec3(x, y + 0.35, z), Vec3.c, 0, 0);
            PositionMoveRotation.a.encode(packetDataSerializer, positionMoveRotation);
            // An empty set follows the position data, then the false flag.
            Relative.m.encode(packetDataSerializer, Set.of());
            packetDataSerializer.writeBoolean(false);
            // Sent through PacketManager.showItemTo, not sendPacket.
            PacketManager.showItemTo(playerViewer.player, packetDataSerializer);
        }
    }

	/**
	 * spawnFor and despawnFor route every packet here, and each one is handed to the service's
	 * hideItemFrom.
	 */
	public void sendPacket(Player player, Packet packet) {
		PacketManager.getService().hideItemFrom(player,packet);
	}

}
