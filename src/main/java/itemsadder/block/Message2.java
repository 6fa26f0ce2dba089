package itemsadder.block;

/**
 * A record of the region storage format; its schema reads and writes it.
 */
public interface Message2 {
    MessageSchema getSchema();
}
