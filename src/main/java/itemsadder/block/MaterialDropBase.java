/*
 * Tool checks that decide whether a block's loot is skipped because the player broke it with
 * shears or a silk-touch tool.
 */
package itemsadder.block;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;

public class MaterialDropBase extends CustomDropRules {
   public MaterialDropBase() {
   }

   /**
    * True means skip: shears on leaves, string or tripwire, or any other tool with silk touch.
    * Shears on any other block give false even if enchanted, and a spawner gives false for every
    * non-shears tool when spawnerSilkTouchLoots is set.
    */
   public boolean matchesSilkTouchTool(ItemStack tool, Material blockType) {
      switch (tool.getType()) {
         case SHEARS:
            switch (blockType) {
               case ACACIA_LEAVES:
               case BIRCH_LEAVES:
               case DARK_OAK_LEAVES:
               case JUNGLE_LEAVES:
               case OAK_LEAVES:
               case SPRUCE_LEAVES:
               case STRING:
               case TRIPWIRE:
                  return true;
               default:
                  return blockType.toString().endsWith("_LEAVES");
            }
         default:
            if (blockType == Material.SPAWNER && ItemsAdderSettings.spawnerSilkTouchLoots)
               return false;
            else return ItemUtils.hasEnchant(tool, Enchantment.SILK_TOUCH);
      }
   }

   /**
    * Same as matchesSilkTouchTool except for STRING and TRIPWIRE: shears on them give false here,
    * because neither name ends in _LEAVES.
    */
   public boolean matchesShearsTool(ItemStack tool, Material blockType) {
      switch (tool.getType()) {
         case SHEARS:
            switch (blockType) {
               case ACACIA_LEAVES:
               case BIRCH_LEAVES:
               case DARK_OAK_LEAVES:
               case JUNGLE_LEAVES:
               case OAK_LEAVES:
               case SPRUCE_LEAVES:
                  return true;
               default:
                  return blockType.toString().endsWith("_LEAVES");
            }
         default:
            if (blockType == Material.SPAWNER && ItemsAdderSettings.spawnerSilkTouchLoots)
               return false;
            else return ItemUtils.hasEnchant(tool, Enchantment.SILK_TOUCH);
      }
   }
}
