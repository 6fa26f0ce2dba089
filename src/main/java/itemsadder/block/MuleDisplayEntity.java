/*
 * Presents an item display to players only by sending packets about it. The constructor sets its
 * position 0.35 above the given location, along with its width, shadow radius and one
 * interpolation value. spawnFor packs that state into a single add packet and a single metadata
 * packet and sends both to each visible viewer. despawnFor sends one remove packet to every listed
 * viewer. moveTo writes the raised position into the inherited snapshot and builds a fresh buffer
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
import org.bukkit.craftbukkit.v1_21_R5.CraftWorld;
import org.bukkit.entity.Player;

public class MuleDisplayEntity extends ShadowEntity {

	private final Display.ItemDisplay itemDisplay;
	public MuleDisplayEntity(Location location) {
		// Example: a location at y 100.0 is stored as 100.35, and moveTo keeps this same offset.
		position = new PositionSnapshot(location.getX(), location.getY() + 0.35, location.getZ());

		ServerLevel level = ((CraftWorld) location.getWorld()).getHandle();

		itemDisplay = new Display.ItemDisplay(EntityType.ITEM_DISPLAY, level);
		itemDisplay.setPos(position.x, position.y, position.z);
		itemDisplay.setWidth(-90);
		itemDisplay.setShadowRadius(0.5f);
		// Only non-default values go into the metadata packet in spawnFor, so this entry is sent
		// only if 1 differs from its default.
		itemDisplay.au().set(Display.DATA_TRANSFORMATION_INTERPOLATION_DURATION_ID, 1);
	}

	@Override
	public void spawnFor(List<PlayerViewer> playerViewers) {
		// Shared across viewers; the ar() value here is also used by the metadata packet, the
		// remove packet and the move buffer, and cE() fills the seventh and last arguments.
		ClientboundAddEntityPacket spawnEntityPacket = new ClientboundAddEntityPacket(
				itemDisplay.ar(),
				itemDisplay.cK(),
				itemDisplay.dw().x(),
				itemDisplay.dw().y(),
				itemDisplay.dw().z(),
				itemDisplay.dR(),
				itemDisplay.cE(),
				itemDisplay.ap(),
				0,
				itemDisplay.dA(),
				itemDisplay.cE()
		);

		// Taken from the current data before the loop, so data set after spawnFor is not included.
		ClientboundSetEntityDataPacket metaDataPacket = new ClientboundSetEntityDataPacket(itemDisplay.ar(), itemDisplay.au().getNonDefaultValues());
		for (int i = 0; i < playerViewers.size(); i++) {
			PlayerViewer shadowPlayerViewer = playerViewers.get(i);
			// Viewers that are not visible are skipped here, yet despawnFor sends its remove
			// packet to all of them.
			if (!shadowPlayerViewer.isVisible()) continue;
			MuleDisplayEntity.this.sendPacket(shadowPlayerViewer.player, spawnEntityPacket);
			MuleDisplayEntity.this.sendPacket(shadowPlayerViewer.player, metaDataPacket);
		}
	}

	@Override
	public void despawnFor(List<PlayerViewer> playerViewers) {
		ClientboundRemoveEntitiesPacket removeEntitiesPacket = new ClientboundRemoveEntitiesPacket(itemDisplay.ar());
		for (int i = 0; i < playerViewers.size(); i++) {
			PlayerViewer shadowPlayerViewer = playerViewers.get(i);
			MuleDisplayEntity.this.sendPacket(shadowPlayerViewer.player, removeEntitiesPacket);
		}
	}

	@Override
	public void moveTo(double x, double y, double z, List<PlayerViewer> playerViewers) {
        // Exact equality: calling again with the last coordinates gives the same y + 0.35, so
        // nothing is stored or sent.
        if (x == position.x && y + 0.35 == position.y && z == position.z) return;
        // The coordinates are kept with the 0.35 added, as the constructor does.
        position.set(x, y + 0.35, z);
        itemDisplay.setPos(x, y + 0.35, z);
        for (int i = 0; i < playerViewers.size(); i++) {
            PlayerViewer playerViewer = playerViewers.get(i);
            if (!playerViewer.isVisible()) continue;
            // A viewer must pass both isVisible and isPartlyVisible to receive the update.
            if (!playerViewer.isPartlyVisible()) continue;
            // The position update packet is written by hand and sent as a raw buffer
            FriendlyByteBuf packetDataSerializer = new FriendlyByteBuf(Unpooled.buffer(30));
            // Raw layout: a varint id, a varint entity id, the position data, an empty relative set
            // and a false flag.
            packetDataSerializer.writeVarInt(PacketIdTable.spawnPacketId);
            packetDataSerializer.writeVarInt(itemDisplay.ar());
            // Holds the coordinates just stored in position, y with its 0.35, and 0 for both angle
            // arguments.
            PositionMoveRotation positionMoveRotation = new PositionMoveRotation(new Vec3(x, y + 0.35, z), Vec3.c, 0, 0);
            PositionMoveRotation.a.encode(packetDataSerializer, positionMoveRotation);
            Relative.m.encode(packetDataSerializer, Set.of());
            packetDataSerializer.writeBoolean(false);
            // Goes directly to PacketManager.showItemTo instead of through sendPacket, and each
            // viewer gets a separately built buffer.
            PacketManager.showItemTo(playerViewer.player, packetDataSerializer);
        }
    }

	/**
	 * spawnFor and despawnFor send all their packets through here, and each one is handed to the
	 * service's hideItemFrom.
	 */
	public void sendPacket(Player player, Packet packet) {
		PacketManager.getService().hideItemFrom(player,packet);
	}

}
