package itemsadder.block;

/**
 * Where the resource pack is hosted, chosen from the resource-pack.hosting section of config.yml.
 */
public enum ResourcePackHostType {
    LOBFILE,
    AUTO_EXTERNAL_LEGACY,
    EXTERNAL,
    SELF_HOST,
    NO_HOST,
    UNKNOWN
}
