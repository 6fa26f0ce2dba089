/*
 * Bukkit event handlers that trigger loot drops. Each handler filters out cases that should not
 * drop, asks LootManager for the rules matching the block or entity, and lets each returned rule
 * drop at the event location. Spawner spawns are tagged here so mob loots can skip them later.
 */
package itemsadder.block;

import dev.lone.itemsadder.Main;
import dev.lone.itemsadder.api.Events.CustomEntityDeathEvent;

import java.util.List;

import org.bukkit.GameMode;
import org.bukkit.block.Block;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.SpawnerSpawnEvent;
import org.bukkit.event.player.PlayerFishEvent;
import org.bukkit.persistence.PersistentDataType;

public class LootListener implements ManagedListener {
    @Override
    public void register() {
        EventRegistrar.registerIfAbsent(this, Main.getPlugin2());
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    private void onEntityDeath(EntityDeathEvent e) {
        LivingEntity entity = e.getEntity();
        // Only player kills drop loot. Entities registered with EntityManager are skipped here;
        // custom entity loots go through onCustomEntityDeath instead.
        if (entity.getKiller() == null || entity.getKiller().getType() != EntityType.PLAYER) return;
        if (EntityManager.isInitialized() && EntityManager.getInstance().isRegisteredEntity(entity))
            return;

        List<EntityTypeDropHolder> loots = ItemRegistry.getInstance().lootManager.getMobLoot(e.getEntity());
        if (loots == null || loots.isEmpty()) return;
        loots.forEach(loot -> loot.drop(e.getEntity().getKiller(), e.getEntity().getLocation()));
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    private void onCustomEntityDeath(CustomEntityDeathEvent e) {
        if (e.getKiller() == null || e.getKiller().getType() != EntityType.PLAYER) return;

        // e.internal is passed as the modeled entity; the lookup returns null when it has no
        // living entity or no stored loot, and an empty list simply drops nothing.
        List<NamespacedEntityLoot> loots = ItemRegistry.getInstance().lootManager.getCustomMobLoot(e.internal);
        if (loots != null)
            loots.forEach(loot -> loot.drop(e.getKiller(), e.getEntity().getLocation()));
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.HIGHEST)
    private void onBlockBreak(BlockBreakEvent e) {

        // Breaks that EventRegistrar reports as custom-block breaks are left to
        // onCustomBlockBreak.
        if (EventRegistrar.isCustomBlockBreak(e))
            return;

        if (e.getPlayer().getGameMode() == GameMode.CREATIVE) return;

        Block block = e.getBlock();
        if (!BlockUtils.isLootable(block)) return;

        List<MaterialDropHolder> customLoots = ItemRegistry.getInstance().lootManager.getBlockLoot(block, block.getType());
        if (customLoots == null || customLoots.isEmpty()) return;

        for (MaterialDropHolder blockLoot : customLoots) {
            // A true result means the tool, such as shears on leaves or a silk-touch tool, skips
            // this loot; the remaining loots are still checked.
            if (blockLoot.matchesSilkTouchTool(e.getPlayer().getItemInHand(), block.getType()))
                continue;

            // Every condition of the loot has to match the broken block
            boolean canDrop = true;
            if (blockLoot.hasCustomDrops()) {
                for (LootCondition condition : (List<LootCondition>) blockLoot.getCustomDrops()) {
                    if (!condition.matchesBlock(block)) {
                        canDrop = false;
                        break;
                    }
                }
            }

            if (canDrop)
                blockLoot.drop(e.getPlayer(), e.getBlock().getLocation());
        }
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    private void onCustomBlockBreak(VehicleActionEvent e) {
        // Nothing drops in creative, when the event drops no items, or when the block dropped itself.
        if (e.getPlayer().getGameMode() == GameMode.CREATIVE) return;
        if (!e.isDropItems()) return;
        if (e.isDroppedItself()) return;

        Block block = e.getBlock();
        List<BlockBreakHook> customLoots = ItemRegistry.getInstance().lootManager.getCustomBlockLoot(block, e.getKind());
        if (customLoots == null || customLoots.isEmpty()) return;
        for (BlockBreakHook blockLoot : customLoots) {
            // Uses matchesShearsTool, checked against the material of the block's placed model
            // rather than the broken block's type.
            if (blockLoot.matchesShearsTool(e.getPlayer().getInventory().getItemInMainHand(), e.getKind().placedModel.getMaterial()))
                continue;
            blockLoot.drop(e.getPlayer(), block.getLocation());
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    private void onPlayerFish(PlayerFishEvent e) {
        if (e.getCaught() == null) return;
        if (e.getState() != PlayerFishEvent.State.CAUGHT_ENTITY && e.getState() != PlayerFishEvent.State.CAUGHT_FISH)
            return;

        // Only a freshly spawned catch is changed: an entity that has lived more than 3 ticks, a
        // non-item, or an item of a non-edible type is left alone.
        if (e.getCaught().getTicksLived() > 3) return;
        if (!(e.getCaught() instanceof Item item)) return;

        if (!item.getItemStack().getType().isEdible())
            return;

        List<FishingLoot> loots = ItemRegistry.getInstance().lootManager.getFishingLoot(e.getCaught().getLocation().getBlock());
        if (loots == null || loots.size() <= 0)
            return;

        // One of the matching fishing loots is picked at random; its drops then overwrite the
        // caught item.
        FishingLoot loot = loots.get(PathUtils.randomBetween(0, loots.size() - 1));

        loot.applyLoots(item, e.getPlayer());
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    private void onSpawnerSpawn(SpawnerSpawnEvent e) {
        // Tag read by LootManager.matchesLoot to skip loots that have ignore_spawner set.
        e.getEntity().getPersistentDataContainer().set(LootManager.spawnedFromSpawnerKey, PersistentDataType.BOOLEAN, true);
    }
}
