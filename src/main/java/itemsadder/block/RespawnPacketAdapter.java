/*
 * For each respawn packet sent to a player, stops that player's emote through EntityManager,
 * unless another listener already cancelled the packet. The packet itself is sent unchanged.
 */
package itemsadder.block;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketEvent;

import dev.lone.itemsadder.Main;

@SuppressWarnings("unused")
class RespawnPacketAdapter extends PacketAdapter 
{

    public RespawnPacketAdapter()
    {
        super(new AdapterParameteters()
                      .plugin( Main.getInstance() )
                      .listenerPriority( ListenerPriority.HIGHEST )
                      .types(PacketType.Play.Server.RESPAWN)
        );
    }

    @Override public void onPacketSending(PacketEvent e)
    {
        if(e.isCancelled())
            return;

        EntityManager.getInstance().stopPlayerEmote(e.getPlayer());
    }
}
