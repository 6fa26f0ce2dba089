/*
 * Follows which block each player is digging by reading incoming dig packets and keeping one
 * MiningState per player in the manager's miningStates map. A start-dig packet creates the
 * player's state or points it at the new block. An abort or stop packet removes the player's
 * entry. Cancelled packets and temporary players are ignored.
 */
package itemsadder.block;

import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.wrappers.BlockPosition;
import com.comphenix.protocol.wrappers.EnumWrappers;

import java.util.function.Function;

import org.bukkit.entity.Player;

class IncomingDigListener extends PacketAdapter {
    final BlockSoundListener manager;

    IncomingDigListener(BlockSoundListener manager, PacketAdapter.AdapterParameteters adapterParameters) {
        super(adapterParameters);
        this.manager = manager;
    }

    @Override
    public void onPacketReceiving(PacketEvent event) {
        if (event.isCancelled() || event.isPlayerTemporary())
            return;

        PacketContainer packet = event.getPacket();
        Player player = event.getPlayer();

        EnumWrappers.PlayerDigType digType = PacketManager.getService().readDigType(event.getPacket());
        switch (digType) {
            case START_DESTROY_BLOCK: {
                // The first block-position field of the dig packet is the targeted block.
                BlockPosition blockPos = packet.getBlockPositionModifier().getValues().get(0);
                // computeIfAbsent builds a state only on the player's first start packet. The
                // setPosition call below retargets an existing state and keeps its timer and
                // first-hit flag.
                MiningState state = (MiningState) manager.miningStates.computeIfAbsent(player,
                        (Function<Player, MiningState>) p -> new MiningState(blockPos, p.getWorld()));
                state.setPosition(blockPos);
                break;
            }
            case ABORT_DESTROY_BLOCK:
            case STOP_DESTROY_BLOCK: {
                manager.miningStates.remove(player);
                break;
            }
        }
    }
}
