package itemsadder.block;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import itemsadder.m.NmsProvider;

import java.util.concurrent.TimeUnit;

import org.bukkit.entity.Player;

/**
 * Holds the merchant packet handler of the running version and the players whose merchant
 * trades were rewritten recently.
 */
public final class MerchantHandlerHolder {
    /** Players whose trade list was rewritten; an entry expires after a minute. */
    public static final Cache<Player, Boolean> recentRewrites = CacheBuilder.newBuilder().weakKeys().expireAfterWrite(1L, TimeUnit.MINUTES).build();
    private static MerchantPacketHandler handler;

    private MerchantHandlerHolder() {
    }

    /** Versions without an implementation get a handler that leaves the packets as they are. */
    public static MerchantPacketHandler getHandler() {
        if (handler == null) {
            try {
                handler = NmsProvider.createInstance(MerchantPacketHandler.class);
            } catch (RuntimeException e) {
                handler = new MerchantPacketHandler() {
                };
            }
        }
        return handler;
    }
}
