/*
 * Intercepts outgoing equipment and slot packets. Equipment packets about entities registered with
 * EntityManager are handed to PacketManager's service. Slot updates for a player's armor, offhand
 * or held slot are blanked while that player has a player renderer.
 */
package itemsadder.block;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;

import dev.lone.itemsadder.Main;

import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

@SuppressWarnings("unused")
class HiddenSlotPacketAdapter extends PacketAdapter 
{

    public HiddenSlotPacketAdapter()
    {
        super(new AdapterParameteters()
                      .plugin( Main.getInstance() )
                      .listenerPriority( ListenerPriority.HIGHEST )
                      .types(PacketType.Play.Server.ENTITY_EQUIPMENT, PacketType.Play.Server.SET_SLOT)
        );
    }

    @Override public void onPacketSending(PacketEvent e)
    {
        if(e.isCancelled())
            return;

        PacketContainer packet = e.getPacket();
        Player player = e.getPlayer();
        if(packet.getType() == PacketType.Play.Server.ENTITY_EQUIPMENT)
        {
            // The entity is resolved with the event's context; if no entity matches the id,
            // handling stops here.
            Entity entity = packet.getEntityModifier(e).read(0);
            if(entity == null)
                return;
            if(EntityManager.getInstance().isRegisteredEntity(entity))
                PacketManager.getService().sendPacket(packet);
        }
        else
        {
            // Integer index 2 is read as the window slot. In the player inventory window, slots
            // 5-8 are armor, 45 is the offhand and 36-44 are the hotbar, so held slot 2 matches
            // slot 38.
            Integer slot = packet.getIntegers().read(2);
            if( (slot >= 5 && slot <= 8) || slot == 45 || player.getInventory().getHeldItemSlot() + 36 == slot)
            {
                if(EntityManager.getInstance().getPlayerRenderer(player) != null)
                {
                    // Only the item sent to the client changes to air; the server-side inventory
                    // is not modified.
                    packet.getItemModifier().write(0, new ItemStack(Material.AIR));
                }
            }
        }
    }
}
