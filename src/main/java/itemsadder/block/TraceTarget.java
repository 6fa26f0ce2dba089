package itemsadder.block;

/**
 * What a PlayerRayTrace looks for.
 */
public enum TraceTarget {
    BLOCK,
    ENTITY,
    ENTITY_AND_BLOCK
}
