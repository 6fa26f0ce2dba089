/*
 * Per-client fixed-window limiter with an optional escalating block. allow counts requests per
 * UUID within windowSeconds and denies once maxRequests is reached; when cooldown is enabled,
 * repeated denials become a timed block. Three Guava caches hold window records, denial counts and
 * block deadlines, and each entry is dropped after the cooldown minutes pass without access.
 */
package itemsadder.block;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class RateLimiter {
    private final Cache<UUID, RateRecord> requestWindows;
    private final Cache<UUID, Integer> violationCounts;
    private final Cache<UUID, Long> blockedUntil;
    private final int maxRequests;
    private final int windowSeconds;

    public RateLimiter(int maxRequests, int windowSeconds) {
        this.requestWindows = CacheBuilder.newBuilder()
                .expireAfterAccess(ItemsAdderSettings.cooldownDurationMinutes, TimeUnit.MINUTES)
                .build();
        this.violationCounts = CacheBuilder.newBuilder()
                .expireAfterAccess(ItemsAdderSettings.cooldownDurationMinutes, TimeUnit.MINUTES)
                .build();
        this.blockedUntil = CacheBuilder.newBuilder()
                .expireAfterAccess(ItemsAdderSettings.cooldownDurationMinutes, TimeUnit.MINUTES)
                .build();
        this.maxRequests = maxRequests;
        this.windowSeconds = windowSeconds;
    }

    /**
     * Returns false if the request should be denied (rate-limit exceeded).
     */
    public boolean allow(String remoteAddress, UUID uuid) {
        long now = System.currentTimeMillis();

        if(ItemsAdderSettings.cooldownEnabled) {
            long blockedUntilTime = blockedUntil.asMap().getOrDefault(uuid, 0L);
            if (blockedUntilTime > now) {
                return false;
            }
        }

        RateRecord record = requestWindows.getIfPresent(uuid);
        // A new window starts on the first request, or once more than windowSeconds has passed
        // since the window began. With maxRequests 3 and 10 seconds, requests 1-3 are allowed and
        // the fourth within 10 s is denied.
        if (record == null || now - record.windowStart > windowSeconds * 1000L) {
            requestWindows.put(uuid, new RateRecord(1, now));
            return true;
        } else {
            if (record.count < maxRequests) {
                record.count++;
                requestWindows.put(uuid, record);
                return true;
            } else {
                // Denials leave the window record unchanged. Violations carry across windows until
                // the cache expires them: with a trigger of 2, the first three denials raise the
                // count to 3, and the fourth sets the block and resets the count to 0.
                if (ItemsAdderSettings.cooldownEnabled) {
                    int violations = violationCounts.asMap().getOrDefault(uuid, 0);
                    if (violations > ItemsAdderSettings.cooldownTriggerFailures) {
                        PluginLogger.warn("[SelfHost] '" + remoteAddress + "' requests are ignored for " + ItemsAdderSettings.cooldownDurationMinutes + " minutes.");
                        PluginLogger.warn("[SelfHost] It might be a bot or a user trying to abuse the system.");
                        blockedUntil.put(uuid, now + ItemsAdderSettings.cooldownDurationMinutes * 60L * 1000L);
                        violationCounts.put(uuid, 0);
                    } else {
                        violationCounts.put(uuid, violations + 1);
                    }
                }
                return false;
            }
        }
    }
}
