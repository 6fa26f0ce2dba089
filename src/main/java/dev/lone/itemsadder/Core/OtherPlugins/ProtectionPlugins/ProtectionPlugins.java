/*
 * Answers ItemsAdder permission questions (sitting, placing and removing vehicles, and using
 * blocks, furniture and trade machines) by asking WorldGuard first and then a fallback. Each check
 * maps WorldGuardFlagsManager's Result the same way: ALLOW and BYPASS give true and DENY gives
 * false. NO_REGION, and every case without WorldGuard, falls through to a per-method default such
 * as the event's cancelled state, a build or damage check, or plain true. register must run before
 * these checks, because hasWorldGuard starts false.
 */
package dev.lone.itemsadder.Core.OtherPlugins.ProtectionPlugins;

import com.sk89q.worldguard.protection.flags.StateFlag;

import dev.lone.itemsadder.Core.OtherPlugins.ProtectionPlugins.Plugins.Flags.Result;
import dev.lone.itemsadder.api.Events.CustomBlockInteractEvent;

import itemsadder.block.CustomItem;
import itemsadder.block.FurnitureEntity;
import itemsadder.block.LocationUtils;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

import static dev.lone.itemsadder.Core.OtherPlugins.ProtectionPlugins.Plugins.Flags.*;

public class ProtectionPlugins {
    /**
     * Static state shared by all checks; hasWorldGuard is only set true by register, after the
     * WorldGuard class has loaded.
     */
    public static boolean hasWorldGuard, registered;

    public static void register() {
        // Makes repeated calls no-ops, so the flags are registered with WorldGuard once at most.
        if (registered) return;
        registered = true;

        try {
            // Probes for WorldGuard by class name; if it is missing, the exception is swallowed
            // and every check uses its non-WorldGuard default.
            Class.forName("com.sk89q.worldguard.WorldGuard");
            hasWorldGuard = true;
            WorldGuardFlagsManager.registerFlags();
        } catch (ClassNotFoundException ignored) {
        }
    }

    public static boolean canSitOnFurniture(Player player, Entity clicked, Cancellable event) {
        if (hasWorldGuard) {
            Result result = WorldGuardFlagsManager.testEntityFlag(FURNITURE_SIT, player, clicked);
            if (result == Result.ALLOW) return true;
            if (result == Result.DENY) return false;
            if (result == Result.BYPASS) return true;
        }
        // Outside any region, the event's cancelled state decides, so a cancellation by another
        // listener still blocks sitting.
        return !event.isCancelled();
    }

    public static boolean canSitOnFurniture(Player player, Entity vehicle) {
        if (hasWorldGuard) {
            Result result = WorldGuardFlagsManager.testEntityFlag(FURNITURE_SIT, player, vehicle);
            if (result == Result.ALLOW) return true;
            if (result == Result.DENY) return false;
            if (result == Result.BYPASS) return true;
        }
        // Without an event to consult, the default is to allow.
        return true;
    }

    public static boolean canSitOnVehicle(PlayerInteractAtEntityEvent e, ItemStack helmet) {
        String ownerId = CustomItem.getOwnerId(helmet);
        // A helmet without an owner id counts as someone else's vehicle, which selects the
        // VEHICLE_* flags instead of the personal ones.
        boolean isHisVehicle = ownerId != null && ownerId.equals(e.getPlayer().getUniqueId().toString());

        if (isHisVehicle) {
            if (hasWorldGuard) {
                Result result = WorldGuardFlagsManager.testEntityFlag(VEHICLE_PERSONAL_SIT, e.getPlayer(), e.getRightClicked());
                if (result == Result.ALLOW) return true;
                if (result == Result.DENY) return false;
                if (result == Result.BYPASS) return true;
            }
        } else {
            if (hasWorldGuard) {
                Result result = WorldGuardFlagsManager.testEntityFlag(VEHICLE_SIT, e.getPlayer(), e.getRightClicked());
                if (result == Result.ALLOW) return true;
                if (result == Result.DENY) return false;
                if (result == Result.BYPASS) return true;
            }
        }

        return !e.isCancelled();
    }

    public static boolean canSitOnVehicle(Player player, Entity vehicle) {
        boolean isHisVehicle = false;

        // Ownership is read only for furniture entities; any other vehicle is treated as not the
        // player's and is checked with VEHICLE_SIT.
        if (FurnitureEntity.isFurniture(vehicle)) {
            ItemStack furnitureItem = dev.lone.itemsadder.api.CustomFurniture.byAlreadySpawned(vehicle).getItemStack();
            if (furnitureItem != null) {
                String ownerId = CustomItem.getOwnerId(furnitureItem);
                isHisVehicle = ownerId != null && ownerId.equals(player.getUniqueId().toString());
            }
        }

        if (hasWorldGuard) {
            if (isHisVehicle) {
                Result result = WorldGuardFlagsManager.testEntityFlag(VEHICLE_PERSONAL_SIT, player, vehicle);
                if (result == Result.ALLOW) return true;
                if (result == Result.DENY) return false;
                if (result == Result.BYPASS) return true;
            } else {
                Result result = WorldGuardFlagsManager.testEntityFlag(VEHICLE_SIT, player, vehicle);
                if (result == Result.ALLOW) return true;
                if (result == Result.DENY) return false;
                if (result == Result.BYPASS) return true;
            }
        }

        return true;
    }

    public static boolean canRemoveVehicle(Player player, Entity vehicle, ItemStack helmet) {
        String ownerId = CustomItem.getOwnerId(helmet);
        boolean isHisVehicle = ownerId != null && ownerId.equals(player.getUniqueId().toString());

        if (isHisVehicle) {
            if (hasWorldGuard) {
                Result result = WorldGuardFlagsManager.testEntityFlag(VEHICLE_PERSONAL_REMOVE, player, vehicle);
                if (result == Result.ALLOW) return true;
                if (result == Result.DENY) return false;
                if (result == Result.BYPASS) return true;
            }
        } else {
            if (hasWorldGuard) {
                Result result = WorldGuardFlagsManager.testEntityFlag(VEHICLE_REMOVE, player, vehicle);
                if (result == Result.ALLOW) return true;
                if (result == Result.DENY) return false;
                if (result == Result.BYPASS) return true;
            }
        }

        // Outside regions, removing falls back to whether the player may damage the vehicle
        // entity.
        return LocationUtils.canDamage(player, vehicle);
    }

    public static boolean canPlaceVehicle(Player player, Block block) {
        if (hasWorldGuard) {
            Result result = WorldGuardFlagsManager.testBlockFlag(VEHICLE_PLACE, player, block);
            if (result == Result.ALLOW) return true;
            if (result == Result.DENY) return false;
            if (result == Result.BYPASS) return true;
        }

        // Outside regions, placing falls back to whether the player may build at the block.
        return LocationUtils.canBuild(block, player);
    }

    public static boolean canInteract_placedBlock(PlayerInteractEvent e) {
        return canInteract_block(e, PLACED_BLOCK_INTERACT);
    }

    /**
     * With checkDrop true, the default outside regions is to deny, because the helper returns
     * !def.
     */
    public static boolean canInteract_tradeMachineArmorstand(Player player, Entity entity, boolean checkDrop) {
        return canInteract_entity(player, entity, TRADE_MACHINES_USE, checkDrop);
    }

    public static boolean canInteract_tradeMachineArmorstand(PlayerInteractAtEntityEvent e) {
        return canInteract_entity(e, TRADE_MACHINES_USE);
    }

    public static boolean canInteract_furniture(PlayerInteractAtEntityEvent e) {
        return canInteract_entity(e, PLACED_FURNITURE_INTERACT);
    }

    private static boolean canInteract_block(PlayerInteractEvent e, StateFlag stateFlag) {
        if (hasWorldGuard) {
            Result result = WorldGuardFlagsManager.testBlockFlag(stateFlag, e.getPlayer(), e.getClickedBlock());
            if (result == Result.ALLOW) return true;
            if (result == Result.DENY) return false;
            if (result == Result.BYPASS) return true;
        }

        // Only an explicit DENY blocks the interaction, so DEFAULT and ALLOW both pass.
        return e.useInteractedBlock() != Event.Result.DENY;
    }

    public static boolean canInteract_tradeMachineBlock(CustomBlockInteractEvent e) {
        if (hasWorldGuard) {
            Result result = WorldGuardFlagsManager.testBlockFlag(TRADE_MACHINES_USE, e.getPlayer(), e.getBlockClicked());
            if (result == Result.ALLOW) return true;
            if (result == Result.DENY) return false;
            if (result == Result.BYPASS) return true;
        }

        return !e.isCancelled();
    }

    private static boolean canInteract_entity(PlayerInteractAtEntityEvent e, StateFlag stateFlag) {
        if (hasWorldGuard) {
            Result result = WorldGuardFlagsManager.testEntityFlag(stateFlag, e.getPlayer(), e.getRightClicked());
            if (result == Result.ALLOW) return true;
            if (result == Result.DENY) return false;
            if (result == Result.BYPASS) return true;
        }

        return !e.isCancelled();
    }

    /**
     * When WorldGuard gives no answer, the result is the inverse of def.
     */
    private static boolean canInteract_entity(Player player, Entity entity, StateFlag stateFlag, boolean def) {
        if (hasWorldGuard) {
            Result result = WorldGuardFlagsManager.testEntityFlag(stateFlag, player, entity);
            if (result == Result.ALLOW) return true;
            if (result == Result.DENY) return false;
            if (result == Result.BYPASS) return true;
        }

        return !def;
    }

    /**
     * Checks WorldGuard's built-in RIDE flag rather than an ItemsAdder flag.
     */
    public static boolean canRideEntitiesVanilla(Player player, Entity vehicle) {
        if (!hasWorldGuard) {
            return true;
        }

        return WorldGuardFlagsManager.canRideEntitiesVanilla(player, vehicle);
    }

    /**
     * Without WorldGuard this allows; with it, only an explicit ALLOW on INTERACT passes.
     */
    public static boolean isWorldguardInteractFlagAllow(Player player, Location location) {
        if (!hasWorldGuard) {
            return true;
        }

        return WorldGuardFlagsManager.isInteractFlagAllow(player, location);
    }
}
