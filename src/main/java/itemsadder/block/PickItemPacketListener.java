/*
 * Answers the client's pick-item-from-block packet for creative players. A looked-at custom block
 * cancels the packet and gives its item; otherwise barriers are cancelled, and a task hands out
 * either the targeted furniture's item or the plain item for the block type. Inventory and entity
 * work is passed to SchedulerUtils.runSync.
 */
package itemsadder.block;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketEvent;

import dev.lone.itemsadder.api.CustomFurniture;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.Nullable;

class PickItemPacketListener extends PacketAdapter {
    PickItemPacketListener(CustomBlockListener customBlockListener,
                           Plugin plugin,
                           PacketType... types) {
        super(plugin, types);
    }
    
    @Override
    public void onPacketReceiving(PacketEvent e) {
        Player p = e.getPlayer();
        // Packets from players outside creative pass untouched.
        if (p.getGameMode() != GameMode.CREATIVE) return;
        Block block = PlayerUtils2.getLookedAtBlock(p);
        RegionCache regionCache = ItemRegistry.getInstance().getRegionCache(block);
        if (regionCache.isCustomBlock(block)) {
            // The packet stays cancelled even when the id does not resolve or the block has no
            // model, and then no item is given.
            e.setCancelled(true);
            String id = regionCache.getCustomBlockId(block);
            PlacedCustomBlock customBlock = (PlacedCustomBlock) ItemRegistry.getInstance().pendingItems.get(id);
            if (customBlock == null) return;
            if (customBlock.placedModel == null) return;
            SchedulerUtils.runSync(() -> giveItemToPlayer(customBlock.toItemStack(), p));
        } else {
            if (block.getType() == Material.BARRIER) {
                // Only barriers cancel the vanilla pick here; for other blocks the task below runs
                // alongside it.
                e.setCancelled(true);
            }
            SchedulerUtils.runSync(() -> {
                Entity ent = FurnitureItem.getTargetedEntity(p);
                if (ent != null) {
                    CustomFurniture spawned = CustomFurniture.byAlreadySpawned(ent);
                    if (spawned == null) return;
                    CustomItem customItem = ItemRegistry.getInstance().getCustomItem(spawned.getItemStack());
                    if (customItem == null) return;
                    FurnitureItem ce = (FurnitureItem) customItem.behaviours.getBehaviour("furniture");
                    if (ce == null) return;
                    giveItemToPlayer(customItem.toItemStack(), p);
                } else {
                    Material type = block.getType();
                    // Without a targeted entity, the plain item for the block's material is given,
                    // but only if that material has an item form.
                    if (type.isItem()) {
                        giveItemToPlayer(new ItemStack(type), p);
                    }
                }
            });
        }
    }

    private void giveItemToPlayer(ItemStack customBlock, Player player) {
        // A null stack gives nothing.
        if (customBlock == null) return;

        @Nullable
        ItemStack[] contents = player.getInventory().getContents();
        for (int slot = 0; slot < 9; slot++) {
            ItemStack stack = contents[slot];
            if (ItemUtils.isEmptyStack(stack)) continue;
            // A similar stack already in hotbar slots 0 to 8 is only selected, not replaced.
            if (stack.isSimilar(customBlock)) {
                player.getInventory().setHeldItemSlot(slot);
                return;
            }
        }
        // An empty main hand takes the item. Otherwise the first empty hotbar slot takes it, and
        // with a full hotbar nothing is given.
        if (ItemUtils.isEmptyStack(player.getInventory().getItemInMainHand())) {
            player.getInventory().setItemInMainHand(customBlock);
        } else {
            for (int slot = 0; slot < 9; slot++) {
                if (ItemUtils.isEmptyStack(contents[slot])) {
                    // getContents() returns a copy, so write to the inventory itself
                    player.getInventory().setItem(slot, customBlock);
                    player.getInventory().setHeldItemSlot(slot);
                    break;
                }
            }
        }
    }
}
