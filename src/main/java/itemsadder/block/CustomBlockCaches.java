package itemsadder.block;

/**
 * Static caches of placed custom blocks, dropped at disable.
 */
public class CustomBlockCaches {

    public static void invalidateCache() {
        InstrumentUtils.invalidateCache();
    }
}
