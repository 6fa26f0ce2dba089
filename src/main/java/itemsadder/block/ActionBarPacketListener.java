package itemsadder.block;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;

/**
 * Watches outgoing action bar packets, and system chat packets shown as overlay, and starts a HUD
 * cooldown for that player unless the text is the HUD's own.
 */
class ActionBarPacketListener extends PacketAdapter {
   final StatTriggerManager manager;

   ActionBarPacketListener(StatTriggerManager manager, PacketAdapter.AdapterParameteters params) {
      super(params);
      this.manager = manager;
   }

   public void onPacketSending(PacketEvent event) {
      PacketContainer packet = event.getPacket();
      if (packet.getType() == PacketType.Play.Server.SYSTEM_CHAT && !MessageFacade.getBooleanField(packet)) {
         return;
      }
      if (MessageFacade.getService().containsText(packet.getModifier().read(0), OffsetCharacters.blockedMarkers.get(1))) {
         return;
      }
      this.manager.markCooldown(event.getPlayer());
   }
}
