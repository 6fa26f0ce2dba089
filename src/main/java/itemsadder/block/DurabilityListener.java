/*
 * Charges wear to custom items and moves legacy custom durability data into the standard damage
 * fields. The constructor registers the listener with the plugin. When the updateLegacyDurability
 * setting is on, updateDurability is run on opened inventories, on a joining player's inventory,
 * on a player's inventory 25 ticks after a world change, and on picked-up stacks. Block breaks,
 * attacks and damage taken each take one point from the custom main-hand item or custom armor
 * involved. The damage handlers are split so that each hit is charged once.
 */
package itemsadder.block;

import beer.devs.fastnbt.nms.nbt.NCompound;
import beer.devs.fastnbt.nms.nbt.NItem;

import dev.lone.itemsadder.Main;

import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.jetbrains.annotations.Nullable;

public class DurabilityListener implements Listener {
    public DurabilityListener() {
        EventRegistrar.register(this, Main.getInstance());
    }

    @EventHandler(ignoreCancelled = true)
    private void onInventoryOpen(InventoryOpenEvent event) {
        if (!ItemsAdderSettings.updateLegacyDurability) {
            return;
        }

        updateInventory(event.getInventory());
    }

    @EventHandler(ignoreCancelled = true)
    private void onPlayerJoin(PlayerJoinEvent event) {
        if (!ItemsAdderSettings.updateLegacyDurability) {
            return;
        }

        updateInventory(event.getPlayer().getInventory());
    }

    @EventHandler(ignoreCancelled = true)
    private void onWorldChange(PlayerChangedWorldEvent event) {
        if (!ItemsAdderSettings.updateLegacyDurability) {
            return;
        }

        SchedulerUtils.runSyncLater(() -> updateInventory(event.getPlayer().getInventory()), 25L);
    }

    @EventHandler(ignoreCancelled = true)
    private void onItemPickup(PlayerPickupItemEvent event) {
        if (!ItemsAdderSettings.updateLegacyDurability) {
            return;
        }

        updateDurability(event.getItem().getItemStack());
    }

    @EventHandler(ignoreCancelled = true)
    private void onEntityDamage(EntityDamageEvent event) {
        // Bukkit also delivers EntityDamageByEntityEvent to this handler, so hits from a living
        // damager return here and are charged only in onEntityAttack; without this return, armor
        // on the victim would lose two points per hit.
        if (event instanceof EntityDamageByEntityEvent byEntity && byEntity.getDamager() instanceof LivingEntity) {
            return;
        }
        if (event.getCause() == EntityDamageEvent.DamageCause.ENTITY_ATTACK || event.getCause() == EntityDamageEvent.DamageCause.ENTITY_SWEEP_ATTACK) {
            // Reached when the direct damager is not a living entity but the damage source names a
            // living cause; that entity's main-hand custom item then takes the one point.
            if (event.getDamageSource().getCausingEntity() instanceof LivingEntity living) {
                if (living.getEquipment() != null) {
                    if (isAdderItem(living.getEquipment().getItemInMainHand())) {
                        CustomItem.applyDamage(living.getEquipment().getItemInMainHand(), 1, living);
                    }
                }
            }
        }

        if (event.getEntity() instanceof LivingEntity livingEntity) {
            if (livingEntity.getEquipment() != null) {
                // Each custom armor piece loses one point per damage event, whatever the amount of
                // damage.
                for (ItemStack stack : livingEntity.getEquipment().getArmorContents()) {
                    if (isAdderItem(stack)) {
                        CustomItem.applyDamage(stack, 1, livingEntity);
                    }
                }
            }
        }
    }

    /**
     * An entity attack also raises the general damage event, which skips attacks by a living
     * entity so that they are only charged here.
     */
    @EventHandler(ignoreCancelled = true)
    private void onEntityAttack(EntityDamageByEntityEvent event) {
        if (!(event.getDamager() instanceof LivingEntity living)) {
            return;
        }

        // Only melee and sweep attacks wear the weapon, while the victim's armor below is charged
        // for any cause.
        if (living.getEquipment() != null && (event.getCause() == EntityDamageEvent.DamageCause.ENTITY_ATTACK || event.getCause() == EntityDamageEvent.DamageCause.ENTITY_SWEEP_ATTACK)) {
            if (isAdderItem(living.getEquipment().getItemInMainHand())) {
                CustomItem.applyDamage(living.getEquipment().getItemInMainHand(), 1, living);
            }
        }

        if (event.getEntity() instanceof LivingEntity livingEntity) {
            if (livingEntity.getEquipment() != null) {
                for (ItemStack stack : livingEntity.getEquipment().getArmorContents()) {
                    if (isAdderItem(stack)) {
                        CustomItem.applyDamage(stack, 1, livingEntity);
                    }
                }
            }
        }
    }

    @EventHandler(ignoreCancelled = true)
    private void onBlockBreak(BlockBreakEvent event) {
        Player player = event.getPlayer();
        if (isAdderItem(player.getEquipment().getItemInMainHand())) {
            CustomItem.applyDamage(player.getEquipment().getItemInMainHand(), 1, player);
        }
    }

    boolean isAdderItem(ItemStack stack) {
        // The checks short-circuit left to right, so the registry lookup runs only on non-empty
        // stacks whose material is not ignored and that pass isValidItem.
        return !ItemUtils.isEmptyStack(stack) && !ItemUtils.isIgnoredMaterial(stack.getType()) && ItemUtils.isValidItem(stack) && ItemRegistry.getInstance().isCustomItem(stack);
    }

    private static void updateInventory(Inventory inventory) {
        ItemStack[] contents = inventory.getContents();
        for (ItemStack stack : contents) {
            updateDurability(stack);
        }
    }

    private static void updateDurability(ItemStack stack) {
        if (ItemUtils.isEmptyStack(stack)) return;

        if (stack.getItemMeta() instanceof Damageable damageable) {
            @Nullable Integer maxCustomDurability = null;
            @Nullable Integer customDurability = null;

            NItem item = new NItem(stack);
            // Items without an itemsadder compound are left untouched.
            if (item.hasKey("itemsadder")) {
                NCompound itemsadderNBT = item.getCompound("itemsadder");
                if (itemsadderNBT.hasKey("max_custom_durability")) {
                    maxCustomDurability = itemsadderNBT.getInt("max_custom_durability");
                }
                if (itemsadderNBT.hasKey("custom_durability")) {
                    customDurability = itemsadderNBT.getInt("custom_durability");
                }

                // All three legacy keys are removed even when absent, and the NBT is saved back to
                // the stack so the keys are not migrated again.
                itemsadderNBT.remove("max_custom_durability");
                itemsadderNBT.remove("custom_durability");
                itemsadderNBT.remove("fake_durability");
                item.save();
                // Re-read after the save, since the meta fetched earlier predates it and is
                // replaced here with one that reflects it.
                damageable = (Damageable) stack.getItemMeta();

                if (maxCustomDurability != null) {
                    damageable.setMaxDamage(maxCustomDurability);
                }

                if (customDurability != null && damageable.hasMaxDamage()) {
                    // Custom durability counted the uses left, while damage counts the uses spent;
                    // e.g. a max of 250 with 200 left gives a damage of 50. With no legacy max,
                    // the item's existing max damage is used, and with no max at all the damage is
                    // not set.
                    damageable.setDamage(damageable.getMaxDamage() - customDurability);
                }

                stack.setItemMeta(damageable);
            }
        }
    }
}
