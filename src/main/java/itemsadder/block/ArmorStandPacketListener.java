package itemsadder.block;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketEvent;

import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * Reacts to packets received from players who are seated on an armor stand.
 */
class ArmorStandPacketListener extends PacketAdapter {
   final SitManager manager;

   ArmorStandPacketListener(SitManager manager, Plugin plugin, ListenerPriority priority, PacketType... types) {
      super(plugin, priority, types);
      this.manager = manager;
   }

   public void onPacketReceiving(PacketEvent e) {
      Player bukkitPlayer = e.getPlayer();
      if (this.manager.isSeated(bukkitPlayer)) {
         if (bukkitPlayer.getVehicle() instanceof ArmorStand) {
            ArmorStand stand = (ArmorStand)bukkitPlayer.getVehicle();
            FurnitureSitBehaviour behaviour = this.manager.seatFurniture.get(bukkitPlayer);
            // For seats flagged passengerRotateBody, the stand takes the player's current yaw so the seat
            // turns with the player. Players with no tracked behaviour are left alone.
            if (behaviour != null && behaviour.isPassengerRotateBody()) {
               EntityHelper.getApi().setEntityEyeHeight(stand, bukkitPlayer.getLocation().getYaw());
            }

         }
      }
   }
}
