/*
 * Test checked against an entity or a block before a loot drops.
 */
package itemsadder.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;

public interface LootCondition {
    boolean matchesEntity(Entity entity);
    boolean matchesBlock(Block block);
}
