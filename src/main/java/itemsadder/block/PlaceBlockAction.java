/*
 * Places either a custom block or a plain material when the item is used, and can take one item
 * from the stack on success. The constructor used decides which of placeable and material is set;
 * the other is null. Interact events run the placement later, with a delay of 2, and report
 * success at once. The other overloads place immediately on the block the player is looking at.
 */
package itemsadder.block;

import org.bukkit.Material;
import org.bukkit.SoundCategory;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

public class PlaceBlockAction extends ConsumingItemAction
{
    final PlacedCustomBlock placeable;
    final Material material;
    private final BlockTargetMode clickMode;

    public PlaceBlockAction(PlacedCustomBlock customBlockItem, BlockTargetMode clickMode, boolean consumeItem)
    {
        super(consumeItem);
        this.placeable = customBlockItem;
        this.clickMode = clickMode;
        this.material = null;
    }

    public PlaceBlockAction(Material material, BlockTargetMode clickMode, boolean consumeItem)
    {
        super(consumeItem);
        this.material = material;
        this.clickMode = clickMode;
        this.placeable = null;
    }

    @Override
    public ItemResult handle(final Event event, final CustomItem customItem, final ItemStack stack, final Player player)
    {
        return placeBlock(event, player, stack, player.getLocation().getBlock());
    }

    @Override
    public ItemResult handle(final Event event, final Block block, final CustomItem customItem, final ItemStack stack, final Player player)
    {
        return placeBlock(event, player, stack, block);
    }

    @Override
    public ItemResult handle(final PlayerInteractEvent event, final CustomItem customItem, final ItemStack stack)
    {
        if(event.getClickedBlock() == null) {
            return ItemResult.failure(stack);
        }

        if(stack == null || stack.getType() == Material.AIR || CustomItem.isUsageBlocked(stack) || CustomItem.isBroken(stack)) {
            return ItemResult.failure(stack);
        }

        SchedulerUtils.runSyncLater(() -> {
            Player player = event.getPlayer();
                Block targetBlock;
                // CLICKED places into the clicked block itself; RELATIVE places on the
                // neighbouring block across the clicked face.
                if(clickMode == BlockTargetMode.CLICKED) {
                    targetBlock = event.getClickedBlock();
                }
                else { // Relative
                    targetBlock = event.getClickedBlock().getRelative(event.getBlockFace());
                }
                boolean canPlace = false;
                if(placeable != null) {
                    // The custom-block path hands the whole interact event to the player filter,
                    // so targetBlock and the build check apply only to the material path.
                    canPlace = ItemRegistry.getInstance().playerFilter.tryPlaceFromInteract(event, placeable, placeable.getItemStack(), false, false);
                }
                else if(material != null) {
                    if(LocationUtils.canBuild(targetBlock, player)) {
                        targetBlock.setType(material);
                        BlockHelper2.playPlaceSound(targetBlock);
                        canPlace = true;
                    }
                }
                // One item is taken from the stack only when the delayed placement actually
                // happened.
                if(canPlace && consumeItem) {
                    ItemUtils.shrinkByOne(stack);
                }
        }, 2);

        // Success is returned before the delayed placement runs, so a placement that later fails
        // still reports success here.
        return ItemResult.success(stack);
    }

    private ItemResult placeBlock(final Event event, final Player player, final ItemStack stack, final Block block){
        if(stack == null || stack.getType() == Material.AIR || CustomItem.isUsageBlocked(stack) || CustomItem.isBroken(stack)) {
            return ItemResult.failure();
        }

        // The target comes from the block the player is looking at, not from the block argument.
        Block targetBlock = PlayerUtils2.getLookedAtBlock(player);
        if(LocationUtils.canBuild(targetBlock, player)) {
            boolean canPlace = false;
            if(placeable != null) {
                canPlace = placeable.placeDefault(targetBlock);
                if(canPlace) {
                    // The place sound plays only when placeDefault actually placed the block.
                    placeable.sounds.stonePlace.playNearby(targetBlock.getLocation(), SoundCategory.BLOCKS);
                }
            }
            else {
                if(material != null) {
                    targetBlock.setType(material);
                    BlockHelper2.playPlaceSound(targetBlock);
                    canPlace = true;
                }
            }

            if(canPlace) {
                // On success the main-hand swing animation plays before one item is taken from the
                // stack.
                PlayerUtils2.swingHandAnimation(player, EquipmentSlot.HAND);
                if(consumeItem) {
                    ItemUtils.shrinkByOne(stack);
                }
                return ItemResult.success();
            }
        }
        return ItemResult.failure();
    }
}
