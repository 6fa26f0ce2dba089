/*
 * Holds WorldGuard state flags for furniture, vehicle, trade-machine and placed-block actions,
 * plus an enum of check outcomes. The fields are static and not final, so each stays null until
 * something assigns it.
 */
package dev.lone.itemsadder.Core.OtherPlugins.ProtectionPlugins.Plugins;

import com.sk89q.worldguard.protection.flags.StateFlag;

@SuppressWarnings("UnusedDeclaration")
public class Flags
{
    public static StateFlag FURNITURE_SIT;
    public static StateFlag VEHICLE_SIT;
    public static StateFlag VEHICLE_PLACE;
    public static StateFlag VEHICLE_REMOVE;
    public static StateFlag VEHICLE_PERSONAL_SIT;
    public static StateFlag VEHICLE_PERSONAL_REMOVE;
    public static StateFlag TRADE_MACHINES_USE;
    public static StateFlag PLACED_BLOCK_INTERACT;
    public static StateFlag PLACED_FURNITURE_INTERACT;

    public enum Result
    {
        ALLOW,
        DENY,
        NO_REGION,
        BYPASS,

    }
}
