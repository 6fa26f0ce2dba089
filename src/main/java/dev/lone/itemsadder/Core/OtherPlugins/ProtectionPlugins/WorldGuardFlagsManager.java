/*
 * Registers the ItemsAdder state flags with WorldGuard and evaluates them, together with
 * WorldGuard's own RIDE and INTERACT flags, for a player at a location. registerFlags fills the
 * statically imported flag fields, which test then receives through ProtectionPlugins. test
 * returns a four-way Result: NO_REGION, BYPASS, ALLOW or DENY. The RIDE and INTERACT helpers
 * return booleans and each treats an unset state differently.
 */
package dev.lone.itemsadder.Core.OtherPlugins.ProtectionPlugins;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import com.sk89q.worldguard.protection.flags.Flag;
import com.sk89q.worldguard.protection.flags.StateFlag;
import com.sk89q.worldguard.protection.flags.StateFlag.State;
import com.sk89q.worldguard.protection.flags.registry.FlagRegistry;
import com.sk89q.worldguard.protection.regions.RegionQuery;

import dev.lone.itemsadder.Core.OtherPlugins.ProtectionPlugins.Plugins.Flags.Result;

import itemsadder.block.PluginLogger;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

import static com.sk89q.worldguard.protection.flags.Flags.INTERACT;
import static com.sk89q.worldguard.protection.flags.Flags.RIDE;
import static dev.lone.itemsadder.Core.OtherPlugins.ProtectionPlugins.Plugins.Flags.*;

public class WorldGuardFlagsManager {
    /**
     * Set before any flag is registered, so a registration that throws is not retried on later
     * calls.
     */
    private static boolean areFlagsRegistered;
    private static FlagRegistry registry;

    public static void registerFlags() {
        try {
            if (!ProtectionPlugins.hasWorldGuard) {
                return;
            }

            if (areFlagsRegistered) {
                return;
            }
            areFlagsRegistered = true;

            // The registry is kept for registerFlag, which must not run before this assignment.
            registry = WorldGuard.getInstance().getFlagRegistry();
            FURNITURE_SIT = registerFlag("ia-furniture-sit");
            // The vehicle sit, place and remove flags default to false, and the others default to
            // true.
            VEHICLE_SIT = registerFlag("ia-vehicle-sit", false);
            VEHICLE_PLACE = registerFlag("ia-vehicle-place", false);
            VEHICLE_REMOVE = registerFlag("ia-vehicle-remove", false);
            VEHICLE_PERSONAL_SIT = registerFlag("ia-vehicle-personal-sit");
            VEHICLE_PERSONAL_REMOVE = registerFlag("ia-vehicle-personal-remove");
            TRADE_MACHINES_USE = registerFlag("ia-trade-machine-use");
            PLACED_BLOCK_INTERACT = registerFlag("ia-placed-block-interact");
            PLACED_FURNITURE_INTERACT = registerFlag("ia-placed-furniture-interact");
        } catch (Exception e) {
            PluginLogger.warn("Failed to register flags with WorldGuard. Please check if you have the latest version of WorldGuard installed.", e);
        }
    }

    static StateFlag registerFlag(String name) {
        return registerFlag(name, true);
    }

    static StateFlag registerFlag(String name, boolean def) {
        // Reuses a StateFlag already registered under the same name, so a second load gets the
        // existing instance instead of a duplicate.
        Flag flag = registry.get(name);

        if (flag instanceof StateFlag) {
            return (StateFlag) flag;
        }

        StateFlag stateFlag = new StateFlag(name, def);
        registry.register(stateFlag);

        return stateFlag;
    }

    public static Result testEntityFlag(StateFlag stateFlag, Player player, Entity entity) {
        return test(stateFlag, player, entity.getLocation());
    }

    public static Result testBlockFlag(StateFlag stateFlag, Player player, Block block) {
        return test(stateFlag, player, block.getLocation());
    }

    private static boolean hasBypass(LocalPlayer localPlayer, Location location) {
        return WorldGuard
                .getInstance()
                .getPlatform()
                .getSessionManager()
                .hasBypass(localPlayer, BukkitAdapter.adapt(location.getWorld()));
    }

    public static Result test(StateFlag stateFlag, Player player, Location location) {
        RegionQuery query = WorldGuard.getInstance().getPlatform().getRegionContainer().createQuery();
        LocalPlayer localPlayer = WorldGuardPlugin.inst().wrapPlayer(player);

        com.sk89q.worldedit.util.Location adaptedLocation = BukkitAdapter.adapt(location);
        // The region check comes first, so a bypassing player outside all regions gets NO_REGION,
        // and the caller's fallback applies.
        if (query.getApplicableRegions(adaptedLocation).getRegions().isEmpty()) {
            return Result.NO_REGION;
        }

        // Bypass is checked per world and skips the flag test entirely.
        if (hasBypass(localPlayer, location)) {
            return Result.BYPASS;
        }

        // testState is true only when the flag resolves to ALLOW for this player, counting the
        // flag's registered default.
        if (query.testState(adaptedLocation, localPlayer, stateFlag)) {
            return Result.ALLOW;
        }
        return Result.DENY;
    }

    public static boolean canRideEntitiesVanilla(Player player, Entity vehicle) {
        RegionQuery query = WorldGuard.getInstance().getPlatform().getRegionContainer().createQuery();

        Location location = vehicle.getLocation();
        LocalPlayer localPlayer = WorldGuardPlugin.inst().wrapPlayer(player);

        State state = query.queryState(BukkitAdapter.adapt(location), localPlayer, RIDE);
        PluginLogger.devLog("WorldGuard RIDE flag: " + state);
        // Only an explicit DENY blocks riding; ALLOW or no value lets it through.
        return state != State.DENY;
    }

    public static boolean isInteractFlagAllow(Player player, Location location) {
        RegionQuery query = WorldGuard.getInstance().getPlatform().getRegionContainer().createQuery();

        LocalPlayer localPlayer = WorldGuardPlugin.inst().wrapPlayer(player);

        State state = query.queryState(BukkitAdapter.adapt(location), localPlayer, INTERACT);
        PluginLogger.devLog("WorldGuard INTERACT flag: " + state);
        // Only an explicit ALLOW returns true; no value at this location counts as not allowed.
        return state == State.ALLOW;
    }
}
