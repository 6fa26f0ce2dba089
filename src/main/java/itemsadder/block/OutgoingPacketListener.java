/*
 * Changes outgoing packets for every player that is not temporary. It reads a string key from the
 * raw packet handle through the packet service and looks it up in the manager's customSoundIds
 * map. When there is an entry, it calls detachEntity on the packet with the mapped value.
 */
package itemsadder.block;

import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketEvent;

class OutgoingPacketListener extends PacketAdapter {
    final BlockSoundListener manager;

    OutgoingPacketListener(BlockSoundListener manager, PacketAdapter.AdapterParameteters adapterParameters) {
        super(adapterParameters);
        this.manager = manager;
    }

    @Override
    public void onPacketSending(PacketEvent event) {
        if (event.isCancelled() || event.isPlayerTemporary())
            return;

        // Swap the sound of the outgoing packet when a custom mapping exists for it
        Object packet = event.getPacket().getHandle();
        String soundName = PacketManager.getService().getEntityId(packet);
        // Packets whose key has no entry are sent unchanged.
        if (manager.customSoundIds.containsKey(soundName)) {
            PacketManager.getService().detachEntity(packet, manager.customSoundIds.get(soundName));
        }
    }
}
