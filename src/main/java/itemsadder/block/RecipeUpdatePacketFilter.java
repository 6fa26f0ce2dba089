/*
 * Rewrites the full recipe list sent to clients. Recipes under the hidden prefix are dropped. When
 * kickOnRecipePacketTooLarge is on, shaped and shapeless recipes are replaced by copies whose
 * ingredient stacks lose lore, attribute modifiers and custom data. Copies are kept in the
 * RecipeHider's recipeCache by id, so each recipe is copied once and reused by later packets.
 */
package itemsadder.block;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.game.ClientboundUpdateRecipesPacket;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.crafting.ShapelessRecipe;

import org.bukkit.plugin.Plugin;

class RecipeUpdatePacketFilter extends PacketAdapter {
   /**
    * Owner of the recipeCache shared by every packet this filter handles.
    */
   final RecipeHider recipeHider;

   RecipeUpdatePacketFilter(RecipeHider _recipeHider, Plugin plugin, ListenerPriority listenerPriority, PacketType... types) {
      super(plugin, listenerPriority, types);
      this.recipeHider = _recipeHider;
   }

   @SuppressWarnings("unchecked")
   public void onPacketSending(PacketEvent _event) {
      PacketContainer packet = _event.getPacket();
      long start = Stopwatch.nowNanos();
      ClientboundUpdateRecipesPacket handle = (ClientboundUpdateRecipesPacket)packet.getHandle();
      List<Object> result = new ArrayList();
      List<RecipeHolder<?>> recipes = (List)handle.getRecipes();
      // Counts stripped ingredient stacks and is an AtomicInteger so copyWithoutCustomData can add
      // to it; recipes taken from the cache add nothing.
      AtomicInteger modified = new AtomicInteger();
      Iterator iterator = recipes.iterator();

      while(iterator.hasNext()) {
         RecipeHolder<?> recipeHolder = (RecipeHolder)iterator.next();
         if (!recipeHolder.id().getNamespace().startsWith(AbstractRecipeHandler.FAKE_PREFIX)) {
            if (ItemsAdderSettings.kickOnRecipePacketTooLarge) {
               RecipeHolder<?> copy;
               // A cache hit reuses the earlier copy. Recipes of other types are cached unchanged,
               // because copyWithoutCustomData returns them as they are.
               if (this.recipeHider.recipeCache.containsKey(recipeHolder.id())) {
                  copy = (RecipeHolder)this.recipeHider.recipeCache.get(recipeHolder.id());
               } else {
                  copy = this.copyWithoutCustomData(recipeHolder, modified);
                  this.recipeHider.recipeCache.put(copy.id(), copy);
               }

               result.add(copy);
            } else {
               result.add(recipeHolder);
            }
         }
      }

      // Replaces the packet's recipe list at generic-modifier field 0 with the kept recipes, in
      // their original order.
      packet.getModifier().write(0, result);
      this.logRecipePacketFix(start, result.size(), modified.get());
   }

   // Round-trips the recipe through its codec and strips lore, attribute modifiers and custom data from the ingredients.
   private RecipeHolder<?> copyWithoutCustomData(RecipeHolder<?> recipeHolder, AtomicInteger modified) {
      // Only shapeless and shaped recipes are copied; any other type goes out unchanged.
      if (!(recipeHolder.value() instanceof ShapelessRecipe) && !(recipeHolder.value() instanceof ShapedRecipe)) {
         return recipeHolder;
      } else {
         // A fresh buffer with an empty registry access holds the encoded recipe only until it is
         // decoded again.
         RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(new FriendlyByteBuf(Unpooled.buffer()), RegistryAccess.EMPTY);
         recipeHolder.value().ao_();
         Recipe<?> newRecipe = null;
         if (recipeHolder.value() instanceof ShapelessRecipe) {
            ShapelessRecipe.STREAM_CODEC.encode(buffer, (ShapelessRecipe)recipeHolder.value());
            // The decoded recipe has its own ItemStack objects, so the removals below leave the
            // server's recipe untouched.
            newRecipe = (Recipe)ShapelessRecipe.STREAM_CODEC.decode(buffer);
         } else {
            if (!(recipeHolder.value() instanceof ShapedRecipe)) {
               throw new RuntimeException("How the fuck?");
            }

            ShapedRecipe.STREAM_CODEC.encode(buffer, (ShapedRecipe)recipeHolder.value());
            newRecipe = (Recipe)ShapedRecipe.STREAM_CODEC.decode(buffer);
         }

         Iterator ingredients = newRecipe.getIngredients().iterator();

         while(ingredients.hasNext()) {
            Ingredient ingredient = (Ingredient)ingredients.next();
            ItemStack[] items = ingredient.getItems();
            int length = items.length;

            for(int i = 0; i < length; ++i) {
               ItemStack item = items[i];
               item.remove(DataComponents.LORE);
               item.remove(DataComponents.ATTRIBUTE_MODIFIERS);
               item.remove(DataComponents.CUSTOM_DATA);
               // The counter rises once per stack, whether or not any of the three components was
               // present.
               modified.incrementAndGet();
            }
         }

         // The copy keeps the original id, so clients see the same recipe key.
         return new RecipeHolder(recipeHolder.id(), newRecipe);
      }
   }

   private void logRecipePacketFix(long start, int recipesSize, int modified) {
      if (ItemsAdderSettings.logRecipePacketFix) {
         // The start time comes from Stopwatch.nowNanos, which reads System.nanoTime as well.
         PluginLogger.warn("Cleaned " + recipesSize + " recipes.");
         PluginLogger.warn("Cleaned " + modified + " NBT.");
         // toMillis truncates, so 1,999,999 ns is logged as 1 ms.
         PluginLogger.warn("Time " + TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start) + " ms.");
      }

   }
}
