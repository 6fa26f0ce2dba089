/*
 * Cancels outgoing mount packets whose first integer field, the vehicle's entity id, is listed in
 * EntityManager's pendingEntities. Clients are therefore not sent mounts for those entities.
 */
package itemsadder.block;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketEvent;

import dev.lone.itemsadder.Main;

@SuppressWarnings("unused")
class MountPacketAdapter extends PacketAdapter 
{

    public MountPacketAdapter()
    {
        super(new AdapterParameteters()
                      .plugin( Main.getInstance() )
                      .listenerPriority( ListenerPriority.HIGHEST )
                      .types(PacketType.Play.Server.MOUNT)
        );
    }

    @Override public void onPacketSending(PacketEvent e)
    {
        // Packets that another listener already cancelled are left alone.
        if(e.isCancelled()) {
            return;
        }

        if (EntityManager.getInstance().pendingEntities.contains(e.getPacket().getIntegers().read(0))) {
            e.setCancelled(true);
        }
    }
}
