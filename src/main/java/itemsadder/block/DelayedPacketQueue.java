package itemsadder.block;

import dev.lone.itemsadder.Main;

import io.netty.channel.ChannelHandlerContext;

import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.bukkit.Bukkit;
import org.jetbrains.annotations.Nullable;

/**
 * Packets held back per channel context while the expert delay-packets setting is on, and written
 * out together once a tick.
 */
public class DelayedPacketQueue {

    private static final Map<ChannelHandlerContext, Queue<Object>> queues = new ConcurrentHashMap<>();
    private static volatile boolean flushing;

    public static void enqueue(ChannelHandlerContext context, Object packet) {
        queues.computeIfAbsent(context, c -> new ConcurrentLinkedQueue<>()).add(packet);
        if (!flushing) {
            flushing = true;
            Bukkit.getScheduler().runTaskTimerAsynchronously(Main.getInstance(), DelayedPacketQueue::flushAll, 1L, 1L);
        }
    }

    public static void clear(@Nullable ChannelHandlerContext context) {
        if (context != null) {
            queues.remove(context);
        }
    }

    private static void flushAll() {
        queues.forEach((context, queue) -> {
            Object packet;
            boolean wrote = false;
            while ((packet = queue.poll()) != null) {
                context.write(packet);
                wrote = true;
            }
            if (wrote) {
                context.flush();
            }
        });
    }
}
