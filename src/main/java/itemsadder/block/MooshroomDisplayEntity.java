/*
 * Represents an item display that exists only as packet data sent to selected players. The
 * constructor places it 0.35 above the given location and sets its width, shadow radius and one
 * interpolation value. spawnFor reads that state into a shared add packet and a shared metadata
 * packet for each visible viewer. despawnFor sends a remove packet to all listed viewers. moveTo
 * keeps the inherited position snapshot in step and writes a fresh position buffer for each viewer
 * that passes both visibility checks.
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
import org.bukkit.craftbukkit.v1_21_R2.CraftWorld;
import org.bukkit.entity.Player;

public class MooshroomDisplayEntity extends ShadowEntity {

	private final Display.ItemDisplay itemDisplay;
	public MooshroomDisplayEntity(Location location) {
		// A location at y 12.0 becomes a stored y of 12.35; moveTo keeps the same rule, so its
		// equality check compares like with like.
		position = new PositionSnapshot(location.getX(), location.getY() + 0.35, location.getZ());

		ServerLevel level = ((CraftWorld) location.getWorld()).getHandle();

		itemDisplay = new Display.ItemDisplay(EntityType.ITEM_DISPLAY, level);
		itemDisplay.setPos(position.x, position.y, position.z);
		itemDisplay.setWidth(-90);
		itemDisplay.setShadowRadius(0.5f);
		// Only non-default values of this data holder go into the metadata packet, so the 1 is
		// sent only if it differs from the default.
		itemDisplay.au().set(Display.DATA_TRANSFORMATION_INTERPOLATION_DURATION_ID, 1);
	}

	@Override
	public void spawnFor(List<PlayerViewer> playerViewers) {
		// Created once for all viewers; cA() supplies both the seventh and the final argument, and
		// ar() is the same value used by the metadata, remove and move data.
		ClientboundAddEntityPacket spawnEntityPacket = new ClientboundAddEntityPacket(
				itemDisplay.ar(),
				itemDisplay.cG(),
				itemDisplay.dv().x(),
				itemDisplay.dv().y(),
				itemDisplay.dv().z(),
				itemDisplay.dO(),
				itemDisplay.cA(),
				itemDisplay.aq(),
				0,
				itemDisplay.dz(),
				itemDisplay.cA()
		);

		// Snapshot of the data at spawn time; later changes are not carried by this packet.
		ClientboundSetEntityDataPacket metaDataPacket = new ClientboundSetEntityDataPacket(itemDisplay.ar(), itemDisplay.au().getNonDefaultValues());
		for (int i = 0; i < playerViewers.size(); i++) {
			PlayerViewer shadowPlayerViewer = playerViewers.get(i);
			// Viewers that are not visible get nothing here, while despawnFor sends its remove
			// packet to all of them.
			if (!shadowPlayerViewer.isVisible()) continue;
			MooshroomDisplayEntity.this.sendPacket(shadowPlayerViewer.player, spawnEntityPacket);
			MooshroomDisplayEntity.this.sendPacket(shadowPlayerViewer.player, metaDataPacket);
		}
	}

	@Override
	public void despawnFor(List<PlayerViewer> playerViewers) {
		ClientboundRemoveEntitiesPacket removeEntitiesPacket = new ClientboundRemoveEntitiesPacket(itemDisplay.ar());
		for (int i = 0; i < playerViewers.size(); i++) {
			PlayerViewer shadowPlayerViewer = playerViewers.get(i);
			MooshroomDisplayEntity.this.sendPacket(shadowPlayerViewer.player, removeEntitiesPacket);
		}
	}

	@Override
	public void moveTo(double x, double y, double z, List<PlayerViewer> playerViewers) {
        // An exact double test: a call repeating the last coordinates yields the same y + 0.35 and
        // returns with no packet sent.
        if (x == position.x && y + 0.35 == position.y && z == position.z) return;
        // This stores y plus 0.35, as the constructor does.
        position.set(x, y + 0.35, z);
        itemDisplay.setPos(x, y + 0.35, z);
        for (int i = 0; i < playerViewers.size(); i++) {
            PlayerViewer playerViewer = playerViewers.get(i);
            if (!playerViewer.isVisible()) continue;
            // Both isVisible and isPartlyVisible must be true for a viewer to get the move.
            if (!playerViewer.isPartlyVisible()) continue;
            // The position update packet is written by hand and sent as a raw buffer
            FriendlyByteBuf packetDataSerializer = new FriendlyByteBuf(Unpooled.buffer(30));
            // The packet id is written as a varint here, and the entity id follows as a varint.
            packetDataSerializer.writeVarInt(PacketIdTable.spawnPacketId);
            packetDataSerializer.writeVarInt(itemDisplay.ar());
            // Carries x, y + 0.35 and z as just stored in position, with both angle arguments 0.
            PositionMoveRotation positionMoveRotation = new PositionMoveRotation(new Vec3(x, y + 0.35, z), Vec3.c, 0, 0);
            PositionMoveRotation.a.encode(packetDataSerializer, positionMoveRotation);
            // An empty set is encoded after the position.
            Relative.m.encode(packetDataSerializer, Set.of());
            packetDataSerializer.writeBoolean(false);
            // The move buffer skips sendPacket and goes to PacketManager.showItemTo.
            PacketManager.showItemTo(playerViewer.player, packetDataSerializer);
        }
    }

	/**
	 * Used by spawnFor and despawnFor only; each packet goes on to the service's hideItemFrom.
	 */
	public void sendPacket(Player player, Packet packet) {
		PacketManager.getService().hideItemFrom(player,packet);
	}

}
