/*
 * Shows an item display to selected players purely through packets, without the code here doing
 * anything else with it. The constructor puts it 0.35 above the given location and sets its width,
 * shadow radius and one interpolation value. spawnFor builds a shared add packet and a shared
 * metadata packet and sends both to each visible viewer. despawnFor sends one remove packet to all
 * listed viewers. moveTo refreshes the inherited position snapshot and sends a hand-built position
 * buffer to each viewer that passes both visibility checks.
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

public class MuleAltDisplayEntity extends ShadowEntity {

	private final Display.ItemDisplay itemDisplay;
	public MuleAltDisplayEntity(Location location) {
		// For a location at y 80.0 the stored y is 80.35, the same offset moveTo applies.
		position = new PositionSnapshot(location.getX(), location.getY() + 0.35, location.getZ());

		ServerLevel level = ((CraftWorld) location.getWorld()).getHandle();

		itemDisplay = new Display.ItemDisplay(EntityType.ITEM_DISPLAY, level);
		itemDisplay.setPos(position.x, position.y, position.z);
		itemDisplay.setWidth(-90);
		itemDisplay.setShadowRadius(0.5f);
		// The metadata packet holds only non-default values, so this 1 is sent only if it differs
		// from the entry's default.
		itemDisplay.au().set(Display.DATA_TRANSFORMATION_INTERPOLATION_DURATION_ID, 1);
	}

	@Override
	public void spawnFor(List<PlayerViewer> playerViewers) {
		// One instance is sent to all viewers; ar() also starts the metadata, remove and move
		// data, and cE() fills both the seventh and last arguments.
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

		// Made from the data at the moment spawnFor runs, so later edits are not in it.
		ClientboundSetEntityDataPacket metaDataPacket = new ClientboundSetEntityDataPacket(itemDisplay.ar(), itemDisplay.au().getNonDefaultValues());
		for (int i = 0; i < playerViewers.size(); i++) {
			PlayerViewer shadowPlayerViewer = playerViewers.get(i);
			// Hidden viewers are passed over, unlike in despawnFor, which sends the remove packet
			// to every listed viewer.
			if (!shadowPlayerViewer.isVisible()) continue;
			MuleAltDisplayEntity.this.sendPacket(shadowPlayerViewer.player, spawnEntityPacket);
			MuleAltDisplayEntity.this.sendPacket(shadowPlayerViewer.player, metaDataPacket);
		}
	}

	@Override
	public void despawnFor(List<PlayerViewer> playerViewers) {
		ClientboundRemoveEntitiesPacket removeEntitiesPacket = new ClientboundRemoveEntitiesPacket(itemDisplay.ar());
		for (int i = 0; i < playerViewers.size(); i++) {
			PlayerViewer shadowPlayerViewer = playerViewers.get(i);
			MuleAltDisplayEntity.this.sendPacket(shadowPlayerViewer.player, removeEntitiesPacket);
		}
	}

	@Override
	public void moveTo(double x, double y, double z, List<PlayerViewer> playerViewers) {
        // Exact double check: a repeat of the previous coordinates produces the same y + 0.35 and
        // returns before anything is sent.
        if (x == position.x && y + 0.35 == position.y && z == position.z) return;
        // Stores the given y with the 0.35 offset, like the constructor.
        position.set(x, y + 0.35, z);
        itemDisplay.setPos(x, y + 0.35, z);
        for (int i = 0; i < playerViewers.size(); i++) {
            PlayerViewer playerViewer = playerViewers.get(i);
            if (!playerViewer.isVisible()) continue;
            // Both visibility checks must pass before a viewer gets the move.
            if (!playerViewer.isPartlyVisible()) continue;
            // The position update packet is written by hand and sent as a raw buffer
            FriendlyByteBuf packetDataSerializer = new FriendlyByteBuf(Unpooled.buffer(30));
            // A new buffer is made for each viewer: a varint id, a varint entity id, then the
            // encoded position.
            packetDataSerializer.writeVarInt(PacketIdTable.spawnPacketId);
            packetDataSerializer.writeVarInt(itemDisplay.ar());
            // The coordinates match what position now holds, y included with its 0.35, and both
            // angle arguments are 0.
            PositionMoveRotation positionMoveRotation = new PositionMoveRotation(new Vec3(x, y + 0.35, z), Vec3.c, 0, 0);
            PositionMoveRotation.a.encode(packetDataSerializer, positionMoveRotation);
            // After the position comes an empty set, then the false flag.
            Relative.m.encode(packetDataSerializer, Set.of());
            packetDataSerializer.writeBoolean(false);
            // This bypasses sendPacket; the buffer goes directly to PacketManager.showItemTo.
            PacketManager.showItemTo(playerViewer.player, packetDataSerializer);
        }
    }

	/**
	 * Every spawn, metadata and remove packet goes through here and is handed to the service's
	 * hideItemFrom.
	 */
	public void sendPacket(Player player, Packet packet) {
		PacketManager.getService().hideItemFrom(player,packet);
	}

}
