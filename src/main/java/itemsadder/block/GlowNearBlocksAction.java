package itemsadder.block;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.Nullable;

/**
 * Highlights, for the player only, the blocks of a material in a box around the player.
 */
public class GlowNearBlocksAction extends ItemAction {
    @Nullable public final Material material;
    public final int radiusX;
    public final int radiusY;
    public final int radiusZ;
    public final int ticks;

    public GlowNearBlocksAction(@Nullable Material material, int radiusX, int radiusY, int radiusZ, int ticks) {
        this.material = material;
        this.radiusX = radiusX;
        this.radiusY = radiusY;
        this.radiusZ = radiusZ;
        this.ticks = ticks;
    }

    @Override
    public ItemResult handle(Event event, CustomItem customItem, ItemStack usedItem, Player player) {
        if (this.material == null) return ItemResult.failure();
        Block center = player.getLocation().getBlock();
        boolean found = false;
        for (int x = -this.radiusX; x <= this.radiusX; x++) {
            for (int y = -this.radiusY; y <= this.radiusY; y++) {
                for (int z = -this.radiusZ; z <= this.radiusZ; z++) {
                    Block block = center.getRelative(x, y, z);
                    if (block.getType() == this.material) {
                        BlockHighlighter.highlight(player, block.getLocation(), 0xFFFFFFFF, this.ticks * 50, "");
                        found = true;
                    }
                }
            }
        }
        return found ? ItemResult.success() : ItemResult.failure();
    }
}
