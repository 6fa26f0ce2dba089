package itemsadder.block;

/**
 * Static caches of placed custom blocks, dropped at disable.
 */
public class CustomBlock3 {

    public static void invalidateCache() {
        InstrumentUtils.invalidateCache();
    }
}
