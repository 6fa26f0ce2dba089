/*
 * Removes hidden recipes from outgoing recipe-book packets before they reach the client. For each
 * packet it copies the recipe list and the highlight list, keeps only ids whose namespace does not
 * start with AbstractRecipeHandler.FAKE_PREFIX, and writes both filtered lists back into the
 * packet.
 */
package itemsadder.block;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.network.protocol.game.ClientboundRecipePacket;
import net.minecraft.resources.ResourceLocation;

import org.bukkit.plugin.Plugin;

class RecipeBookPacketFilter extends PacketAdapter {
   RecipeBookPacketFilter(RecipeHider recipeHider, Plugin plugin, ListenerPriority listenerPriority, PacketType... types) {
      super(plugin, listenerPriority, types);
   }

   public void onPacketSending(PacketEvent _event) {
      ClientboundRecipePacket recipePacket = (ClientboundRecipePacket)_event.getPacket().getHandle();
      List<ResourceLocation> recipes = new ArrayList();
      List<ResourceLocation> highlights = new ArrayList();
      Iterator iterator = ((List)recipePacket.getRecipes()).iterator();

      ResourceLocation loc;
      while(iterator.hasNext()) {
         loc = (ResourceLocation)iterator.next();
         // Ids whose namespace starts with the prefix are dropped, and the kept ids stay in the
         // order they were sent.
         if (!loc.getNamespace().startsWith(AbstractRecipeHandler.FAKE_PREFIX)) {
            recipes.add(loc);
         }
      }

      iterator = ((List)recipePacket.getHighlights()).iterator();

      while(iterator.hasNext()) {
         loc = (ResourceLocation)iterator.next();
         if (!loc.getNamespace().startsWith(AbstractRecipeHandler.FAKE_PREFIX)) {
            highlights.add(loc);
         }
      }

      // The packet's own lists are not edited in place; new lists are written into fields 1 and 2
      // of its generic modifier.
      _event.getPacket().getModifier().write(1, recipes);
      _event.getPacket().getModifier().write(2, highlights);
   }
}
