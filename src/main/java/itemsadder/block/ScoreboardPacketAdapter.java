/*
 * Intercepts outgoing scoreboard packets and, unless the event is cancelled or its player is
 * temporary, hands each packet to the packet service for asynchronous sending.
 */
package itemsadder.block;

import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketEvent;

class ScoreboardPacketAdapter extends PacketAdapter {
    ScoreboardPacketAdapter(ScoreboardPacketManager manager, PacketAdapter.AdapterParameteters params) {
        super(params);
    }

    public void onPacketSending(PacketEvent e) {
        if (!e.isCancelled() && !e.isPlayerTemporary()) {
            PacketManager.getService().sendPacketAsync(e.getPacket());
        }
    }
}
