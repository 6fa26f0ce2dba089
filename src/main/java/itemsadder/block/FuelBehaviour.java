/*
 * Marks an item as fuel, with a fuel value and an optional set of block types it may be used in.
 */
package itemsadder.block;

import java.util.HashSet;

import org.bukkit.block.Block;

public class FuelBehaviour extends Behaviour {
    public static final String FUEL_ID = "fuel";
    public short fuelValue;
    public HashSet allowedBlocks;

    public FuelBehaviour(CustomItem owner, short fuelValue) {
        super(owner);
        this.fuelValue = fuelValue;
        this.allowedBlocks = new HashSet();
    }

    public boolean isAllowedBlock(Block block) {
        // An empty set allows every block; otherwise the block's Material must be in the set.
        return this.allowedBlocks.isEmpty() ? true : this.allowedBlocks.contains(block.getType());
    }
}
