/*
 * Lazily created holder that gets a ResourcePackSender from NmsProvider.createInstance and
 * registers itself as an event listener on first use; the static methods hand out that sender or
 * forward calls to it.
 */
package itemsadder.block;

import itemsadder.m.NmsProvider;
import dev.lone.itemsadder.Main;

import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.jetbrains.annotations.Nullable;

public final class ResourcePackService implements Listener {
    private final ResourcePackSender sender;
    private static ResourcePackService instance;

    ResourcePackService() {
        this.sender = NmsProvider.createInstance(ResourcePackSender.class);
        EventRegistrar.register(this, Main.getInstance());
    }

    public static ResourcePackSender getSender() {
        // The first call builds the service, which also registers the listener, and later calls
        // reuse the stored sender without registering again.
        if (instance == null) {
            instance = new ResourcePackService();
        }
        return instance.sender;
    }

    public static void sendPack(Player player, String url, @Nullable String uuid, String hash, boolean required, String prompt) {
        // Forwards the arguments unchanged, so it also triggers the lazy creation if nothing has
        // been created yet.
        getSender().sendPack(player, url, uuid, hash, required, prompt);
    }
}
