/*
 * Keeps one item display built in the constructor and shows it to players only through packets.
 * Its start position is the given location raised 0.35 on y, and moveTo applies the same offset
 * when it compares and stores coordinates in the inherited position snapshot. spawnFor builds one
 * add packet and one metadata packet and sends both to each visible viewer through sendPacket.
 * despawnFor sends one remove packet to every listed viewer. moveTo encodes its own position
 * buffer for each qualifying viewer and passes it to PacketManager.showItemTo.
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
import org.bukkit.craftbukkit.v1_21_R3.CraftWorld;
import org.bukkit.entity.Player;

public class MinecartDisplayEntity extends ShadowEntity {

	private final Display.ItemDisplay itemDisplay;
	public MinecartDisplayEntity(Location location) {
		// Example: a location at y 70.0 gives a stored y of 70.35, which is the height every later
		// packet uses.
		position = new PositionSnapshot(location.getX(), location.getY() + 0.35, location.getZ());

		ServerLevel level = ((CraftWorld) location.getWorld()).getHandle();

		itemDisplay = new Display.ItemDisplay(EntityType.ITEM_DISPLAY, level);
		itemDisplay.setPos(position.x, position.y, position.z);
		itemDisplay.setWidth(-90);
		itemDisplay.setShadowRadius(0.5f);
		// spawnFor sends only non-default values from this same data holder, so the 1 reaches
		// viewers only if it differs from the entry's default.
		itemDisplay.au().set(Display.DATA_TRANSFORMATION_INTERPOLATION_DURATION_ID, 1);
	}

	@Override
	public void spawnFor(List<PlayerViewer> playerViewers) {
		// One packet serves every viewer; the same ar() value starts this packet, the metadata
		// packet, the remove packet and the move buffer, so all of them refer to one entity, and
		// cA() fills both the seventh and the last argument.
		ClientboundAddEntityPacket spawnEntityPacket = new ClientboundAddEntityPacket(
				itemDisplay.ar(),
				itemDisplay.cG(),
				itemDisplay.du().x(),
				itemDisplay.du().y(),
				itemDisplay.du().z(),
				itemDisplay.dN(),
				itemDisplay.cA(),
				itemDisplay.aq(),
				0,
				itemDisplay.dy(),
				itemDisplay.cA()
		);

		// Built before the loop from the current data, so later changes are not in it.
		ClientboundSetEntityDataPacket metaDataPacket = new ClientboundSetEntityDataPacket(itemDisplay.ar(), itemDisplay.au().getNonDefaultValues());
		for (int i = 0; i < playerViewers.size(); i++) {
			PlayerViewer shadowPlayerViewer = playerViewers.get(i);
			// Hidden viewers are skipped here, but despawnFor sends its remove packet to every
			// listed viewer without this check.
			if (!shadowPlayerViewer.isVisible()) continue;
			MinecartDisplayEntity.this.sendPacket(shadowPlayerViewer.player, spawnEntityPacket);
			MinecartDisplayEntity.this.sendPacket(shadowPlayerViewer.player, metaDataPacket);
		}
	}

	@Override
	public void despawnFor(List<PlayerViewer> playerViewers) {
		ClientboundRemoveEntitiesPacket removeEntitiesPacket = new ClientboundRemoveEntitiesPacket(itemDisplay.ar());
		for (int i = 0; i < playerViewers.size(); i++) {
			PlayerViewer shadowPlayerViewer = playerViewers.get(i);
			MinecartDisplayEntity.this.sendPacket(shadowPlayerViewer.player, removeEntitiesPacket);
		}
	}

	@Override
	public void moveTo(double x, double y, double z, List<PlayerViewer> playerViewers) {
        // Exact comparison: calling moveTo with the constructor's own coordinates adds 0.35 the
        // same way and returns before anything is stored or sent.
        if (x == position.x && y + 0.35 == position.y && z == position.z) return;
        // This stores the coordinates with y plus 0.35, matching the constructor.
        position.set(x, y + 0.35, z);
        itemDisplay.setPos(x, y + 0.35, z);
        for (int i = 0; i < playerViewers.size(); i++) {
            PlayerViewer playerViewer = playerViewers.get(i);
            if (!playerViewer.isVisible()) continue;
            // Only viewers that pass both isVisible and isPartlyVisible are sent a move.
            if (!playerViewer.isPartlyVisible()) continue;
            // The position update packet is written by hand and sent as a raw buffer
            FriendlyByteBuf packetDataSerializer = new FriendlyByteBuf(Unpooled.buffer(30));
            // Varint packet id, then the varint entity id, then the encoded position, the relative
            // flags and a trailing boolean.
            packetDataSerializer.writeVarInt(PacketIdTable.spawnPacketId);
            packetDataSerializer.writeVarInt(itemDisplay.ar());
            // The record holds y + 0.35, the same value just stored in position, and both of its
            // angle arguments are 0.
            PositionMoveRotation positionMoveRotation = new PositionMoveRotation(new Vec3(x, y + 0.35, z), Vec3.c, 0, 0);
            PositionMoveRotation.a.encode(packetDataSerializer, positionMoveRotation);
            Relative.m.encode(packetDataSerializer, Set.of());
            packetDataSerializer.writeBoolean(false);
            // Unlike spawnFor and despawnFor, this bypasses sendPacket and calls
            // PacketManager.showItemTo directly.
            PacketManager.showItemTo(playerViewer.player, packetDataSerializer);
        }
    }

	/**
	 * Every spawn, metadata and remove packet passes through here to the service's hideItemFrom.
	 */
	public void sendPacket(Player player, Packet packet) {
		PacketManager.getService().hideItemFrom(player,packet);
	}

}
