/*
 * Per-channel write batching for Netty. enqueue pushes a message onto a lock-free stack kept in a
 * channel attribute and schedules drainQueue on the channel's executor only when the state machine
 * reports that no drain is pending. drainQueue writes batches until the state machine reports no
 * new work, then flushes once. Any thread can enqueue, while the writes and the flush run on the
 * executor.
 */
package itemsadder.block;

import io.netty.channel.ChannelHandlerContext;
import io.netty.util.Attribute;
import io.netty.util.AttributeKey;

import java.util.List;
import java.util.ListIterator;

public class WriteQueue {
    /**
     * One key, derived from the class name, is shared by all channels, so each channel holds at
     * most one queue.
     */
    private static final AttributeKey queueKey = AttributeKey.valueOf(WriteQueue.class.getName());

    private final ChannelHandlerContext context;
    private final LockFreeStack queue = new LockFreeStack();
    private final WriterStateMachine state = new WriterStateMachine();

    public WriteQueue(ChannelHandlerContext ctx) {
        this.context = ctx;
    }

    private void drainQueue() {
        while(state.hasTasks()) {
            List batch = queue.drain();

            // drain returns the newest message first, so walking backwards writes messages in the
            // order they were enqueued.
            for(ListIterator iterator = batch.listIterator(batch.size()); iterator.hasPrevious();) {
                Object msg = iterator.previous();
                context.write(msg);
            }
        }

        context.flush();
    }

    public static void enqueue(ChannelHandlerContext ctx, Object msg) {
        WriteQueue queue = getOrCreate(ctx);
        queue.queue.add(msg);
        if (queue.state.tryStart()) {
            // Only the call that moves the state away from WAITING schedules a drain; other calls
            // just leave RUNNING_GOT_TASKS set, so the running drain loops again.
            ctx.executor().execute(queue::drainQueue);
        }
    }

    public static void clear(ChannelHandlerContext ctx) {
        if (ctx == null || ctx.channel() == null) return;
        if (!ctx.channel().hasAttr(queueKey)) return;

        Attribute attr = ctx.channel().attr(queueKey);
        // Only the attribute is emptied; a WriteQueue already fetched keeps its messages, and the
        // next enqueue creates a fresh queue.
        attr.set(null);
    }

    private static WriteQueue getOrCreate(ChannelHandlerContext ctx) {
        Attribute attr = ctx.channel().attr(queueKey);
        WriteQueue queue = (WriteQueue) attr.get();
        if(queue != null) return queue;

        queue = new WriteQueue(ctx);
        // When two first enqueues race, setIfAbsent makes the loser adopt the winner's queue, so
        // both share one stack and one state.
        WriteQueue existing = (WriteQueue) attr.setIfAbsent(queue);
        if(existing != null) return existing;

        return queue;
    }
}
