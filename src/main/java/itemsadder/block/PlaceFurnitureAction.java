package itemsadder.block;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

/**
 * Places a furniture on the clicked block (or where the player stands) and may use up one of the
 * used item.
 */
public class PlaceFurnitureAction extends ItemAction {
    public final FurnitureEntity furniture;
    public final boolean decrementAmount;

    public PlaceFurnitureAction(FurnitureEntity furniture, boolean decrementAmount) {
        this.furniture = furniture;
        this.decrementAmount = decrementAmount;
    }

    @Override
    public ItemResult handle(Event event, CustomItem customItem, ItemStack usedItem, Player player) {
        return this.handle(event, player.getLocation().getBlock().getRelative(BlockFace.DOWN), customItem, usedItem, player);
    }

    @Override
    public ItemResult handle(Event event, Block block, CustomItem customItem, ItemStack usedItem, Player player) {
        if (block == null) return ItemResult.failure();
        ItemStack furnitureItem = ItemRegistry.getInstance().getItemStack(this.furniture.getNamespace() + ":" + this.furniture.getItemId());
        if (furnitureItem == null) return ItemResult.failure();
        if (this.furniture.placeByPlayer(furnitureItem, block, EquipmentSlot.HAND, player, null, BlockFace.UP) == null) {
            return ItemResult.failure();
        }
        if (this.decrementAmount) ItemUtils.shrinkByOne(usedItem);
        return ItemResult.success();
    }
}
