/*
 * Intercepts incoming recipe-book placement packets for the owner RecipeBookHandler3, deciding
 * whether normal handling proceeds or the owner places the recipe. It reads and clears the owner's
 * cooldowns entries and uses the owner's pending map so each player has at most one queued
 * placement. The placement itself runs in a task passed to SchedulerUtils.runSync, which clears
 * the pending entry afterwards. Unknown recipe ids and recipes without a CustomRecipe leave the
 * packet uncancelled.
 */
package itemsadder.block;

import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketEvent;

import net.minecraft.network.protocol.game.ServerboundPlaceRecipePacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

class RecipePlaceListener3 extends PacketAdapter {

    final RecipeBookHandler3 owner;

    RecipePlaceListener3(RecipeBookHandler3 owner, PacketAdapter.AdapterParameteters parameters) {
        super(parameters);
        this.owner = owner;
    }

    @Override
    public void onPacketReceiving(PacketEvent event) {
        try {
            ServerboundPlaceRecipePacket packet = (ServerboundPlaceRecipePacket) event.getPacket().getHandle();
            RecipeManager.d recipeHolder = MinecraftServer.getServer().aI().a(packet.e());
            Player player = event.getPlayer();

            // An unknown id is logged only; the packet is not cancelled.
            if (recipeHolder == null) {
                PluginLogger.error("'" + player + "' clicked on a recipe that doesn't exist '" + packet.e() + "'. Hacking?");
                return;
            }

            if (owner.cooldowns.containsKey(player.getUniqueId())) {
                // Example: a stamp of 5000 ms and a packet at 9999 gives 4999 < 5000, so it is
                // blocked; at 10000 the gap is exactly 5000, so the entry is removed and handling
                // continues.
                if (System.currentTimeMillis() - owner.cooldowns.get(player.getUniqueId()) < 5000) {
                    event.setCancelled(true);
                    SchedulerUtils.runSync(player::closeInventory);
                    player.sendMessage(ChatColor.RED + "You abused the recipebook. Wait before using the recipe book again.");
                    return;
                } else {
                    owner.cooldowns.remove(player.getUniqueId());
                }
            }

            RecipeHolder<?> holder = recipeHolder.b();
            ResourceLocation key = holder.a().location();
            // The custom lookup takes the recipe key's full string form.
            CustomRecipe customRecipe = ItemRegistry.getInstance().recipeManager.getRecipe(key.toString());

            if (customRecipe == null) return;

            // Cancelling comes before the pending check, so a packet arriving while a placement is
            // still queued is dropped.
            event.setCancelled(true);

            // Only one placement per player is queued at a time
            if (!owner.pending.containsKey(player.getUniqueId())) {
                owner.pending.put(player.getUniqueId(), true);
                SchedulerUtils.runSync(() -> {
                    owner.placeRecipe(packet.getContainerId(), packet.isShiftDown(), player, recipeHolder.a(), holder, customRecipe);
                    // The pending entry is removed only once placeRecipe has returned, inside the
                    // deferred task.
                    owner.pending.remove(player.getUniqueId());
                });
            }
        } catch (Exception e) {
            // Any exception ends handling with a stack trace; the packet is cancelled only if that
            // step had already run.
            e.printStackTrace();
        }
    }
}
