package itemsadder.block;

/**
 * Registered by the content registry; shutdown() releases it at disable.
 */
public class ShutdownHelper implements ManagedListener {
    private static ShutdownHelper instance;

    @Override
    public void register() {
        if (instance != null) {
            instance.unregister();
        }
        instance = this;
        ManagedListener.super.register();
    }

    public static void shutdown() {
        if (instance != null) {
            instance.unregister();
            instance = null;
        }
    }
}
