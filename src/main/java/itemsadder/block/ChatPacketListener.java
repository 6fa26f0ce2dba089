/*
 * Watches outgoing chat packets and starts the per-player HUD cooldown in StatTriggerManager when
 * a message is sent to the action bar slot (GAME_INFO) and lacks the blocked marker. While the
 * cooldown lasts, the HUD is not redrawn over that message. StatTriggerManager registers this
 * listener to run asynchronously on CHAT packets during play.
 */
package itemsadder.block;

import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.wrappers.EnumWrappers;

import net.md_5.bungee.api.chat.BaseComponent;

class ChatPacketListener extends PacketAdapter {
   final StatTriggerManager manager;

   ChatPacketListener(StatTriggerManager manager, PacketAdapter.AdapterParameteters params) {
      super(params);
      this.manager = manager;
   }

   public void onPacketSending(PacketEvent event) {
      PacketContainer packet = event.getPacket();
      if (packet.getChatTypes().read(0) == EnumWrappers.ChatType.GAME_INFO) {
         // The component array is read from field index 2 when ReflectionUtil.loaded is true and
         // from index 1 otherwise; a null field is ignored.
         BaseComponent[] baseComponentArray = (BaseComponent[])packet.getModifier().read(ReflectionUtil.loaded ? 2 : 1);
         if (baseComponentArray == null) {
            return;
         }

         BaseComponent baseComponent = baseComponentArray[0];
         // Messages that carry the blocked marker never start a cooldown.
         if (this.manager.isBlockedMessage(baseComponent)) {
            return;
         }

         // Another action bar message is shown, pause the HUD updates for a while
         this.manager.markCooldown(event.getPlayer());
      }

   }
}
