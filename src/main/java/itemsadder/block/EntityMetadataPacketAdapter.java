/*
 * Changes outgoing entity packets for hidden players. A metadata packet whose first integer
 * matches an id in EquipmentHidingListener.entityIds gets its invisible flag set through
 * EntityHelper before it is sent.
 */
package itemsadder.block;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketEvent;

class EntityMetadataPacketAdapter extends PacketAdapter {

    EntityMetadataPacketAdapter(EquipmentHidingListener listener, PacketAdapter.AdapterParameteters params) {
        super(params);
    }

    @Override
    public void onPacketSending(PacketEvent e) {
        // Packets to temporary players, which ProtocolLib creates before login completes, and
        // already cancelled packets are left alone.
        if (e.isCancelled() || e.isPlayerTemporary()) return;

        // Equipment packets also reach this adapter, but the type check leaves them unchanged.
        if (EquipmentHidingListener.entityIds.contains(e.getPacket().getIntegers().read(0))
                    && e.getPacket().getType() == PacketType.Play.Server.ENTITY_METADATA) {

            EntityHelper.getApi().setPacketInvisibleFlag(e, true);
        }

    }

}
