package itemsadder.block;

/**
 * How an entity populator uses a natural spawn of one of its types: it takes that spawn's place,
 * or spawns its entities next to it.
 */
public enum SpawnMethod {
    REPLACE,
    ADD
}
