package itemsadder.block;

/**
 * What a RayTrace2 looks for.
 */
public enum TraceTarget {
    BLOCK,
    ENTITY,
    ENTITY_AND_BLOCK
}
