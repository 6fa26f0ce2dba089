/*
 * A ConcurrentHashMap that keeps a parallel map from keys to write times, plus a handle to a
 * repeating async task from SchedulerUtils. put and putIfAbsent stamp the key and restart the task
 * if it was cancelled. Successful removals drop the stamp and cancel the task once the map is
 * empty. evictExpired, run by the task, removes stale entries and also stops the task when nothing
 * is left.
 */
package itemsadder.block;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Map whose entries are dropped by a repeating async task once their last put or putIfAbsent is
 * expiryMillis old. The task starts when the map is built, and again on a put after it stopped.
 */
@Deprecated
public class ExpiringMap<K,V> extends ConcurrentHashMap<K,V> {
    private final Map<K, Long> timestamps = new ConcurrentHashMap<>();
    /**
     * Used both as the entry lifetime and as the delay and period passed to runAsyncTimer.
     */
    private long expiryMillis = 6000;
    /**
     * Null while no task is scheduled; put and putIfAbsent test this to decide whether to call
     * init.
     */
    private @Nullable BukkitTask cleanupTask;

    public ExpiringMap() {
        init();
    }

    public ExpiringMap(long expiryTimeMillis) {
        this.expiryMillis = expiryTimeMillis;
        init();
    }

    public void init() {
        // The callback ignores its runnable argument and just calls evictExpired.
        this.cleanupTask = SchedulerUtils.runAsyncTimer((Consumer<BukkitRunnable>) r -> evictExpired(), expiryMillis, expiryMillis);
    }

    @Override
    public V put(@NotNull K key, @NotNull V value) {
        // The stamp is written before the value, so the sweep finds a stamp for the new entry;
        // entries with no stamp are never evicted.
        timestamps.put(key, System.currentTimeMillis());
        if (cleanupTask == null) init();
        return super.put(key, value);
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> m) {
        for(Entry<? extends K, ? extends V> entry : m.entrySet()) {
            this.put(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public V putIfAbsent(K key, V value) {
        // The stamp is refreshed even when the key was already present and its old value kept, so
        // this call extends that entry's life.
        V old = super.putIfAbsent(key, value);
        timestamps.put(key, System.currentTimeMillis());
        if (cleanupTask == null) init();
        return old;
    }

    @Override
    public V remove(@NotNull Object key) {
        V removed = super.remove(key);
        if (removed != null) {
            timestamps.remove(key);
            // The task is cancelled while the map is empty; the next put starts it again.
            if (this.size() == 0) cancelCleanup();
        }
        return removed;
    }

    @Override
    public boolean remove(Object key, Object value) {
        boolean removed = super.remove(key, value);
        if (removed) {
            timestamps.remove(key);
            if (this.size() == 0) cancelCleanup();
        }
        return removed;
    }

    public void clearAll() {
        // clear itself is not overridden and leaves the stamps and the task; clearAll removes the
        // entries, the stamps and the task.
        this.clear();
        timestamps.clear();
        cancelCleanup();
    }

    private void evictExpired() {
        long now = System.currentTimeMillis();
        // ConcurrentHashMap iterators are weakly consistent, so entries put during the sweep may
        // or may not be visited.
        for(Iterator<Entry<K, V>> iterator = this.entrySet().iterator(); iterator.hasNext();) {
            Entry<K, V> entry = iterator.next();
            Long timestamp = timestamps.get(entry.getKey());
            // For example, with expiryMillis 6000, an entry stamped at 10000 is removed by the
            // first sweep at or after 16000.
            if (timestamp != null && now >= timestamp + expiryMillis) {
                iterator.remove();
                // The stamp is removed only if it is still the one read, so a put that re-stamped
                // the key during the sweep keeps its newer stamp.
                timestamps.remove(entry.getKey(), timestamp);
            }
        }

        if (this.size() == 0) cancelCleanup();
    }

    private void cancelCleanup(){
        // Does nothing when no task is held, so repeated calls have no effect.
        if (cleanupTask == null) return;
        cleanupTask.cancel();
        cleanupTask = null;
    }
}
