package dev.lone.itemsadder.Core.OtherPlugins.ProtectionPlugins.Plugins;

/**
 * Outcome of a flag check; NO_REGION and BYPASS are kept apart from ALLOW so callers can tell why
 * an action went through.
 */
public enum Flags$Result
{
    ALLOW,
    DENY,
    NO_REGION,
    BYPASS,

}
