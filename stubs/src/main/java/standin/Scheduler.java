// Stand-in for the game server's scheduler: a main thread ticking 20 times a second, and a pool for async tasks.
package standin;

import java.util.Comparator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * Tasks wait in a queue ordered by the tick they are due at; {@link #tick()}, called by the main
 * loop, runs the due sync tasks on the calling (main) thread and hands due async tasks to a pool.
 */
public class Scheduler implements BukkitScheduler {
    private final AtomicInteger ids = new AtomicInteger();
    private final PriorityBlockingQueue<Task> queue = new PriorityBlockingQueue<>(64,
            Comparator.comparingLong((Task t) -> t.nextRun).thenComparingInt(t -> t.id));
    private final AtomicInteger poolThreads = new AtomicInteger();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "Craft Scheduler Thread - " + poolThreads.incrementAndGet());
        t.setDaemon(true);
        return t;
    });
    private volatile long currentTick;
    private volatile Thread mainThread;

    final class Task implements BukkitTask {
        final int id = ids.incrementAndGet();
        final Plugin owner;
        final Consumer<BukkitTask> body;
        final boolean sync;
        final long period;
        volatile long nextRun;
        volatile boolean cancelled;

        Task(Plugin owner, Consumer<BukkitTask> body, boolean sync, long delay, long period) {
            this.owner = owner;
            this.body = body;
            this.sync = sync;
            this.period = period <= 0 ? -1 : period;
            this.nextRun = currentTick + Math.max(1, delay);
        }

        @Override
        public int getTaskId() {
            return id;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public void cancel() {
            cancelled = true;
            queue.remove(this);
        }

        void runBody() {
            try {
                body.accept(this);
            } catch (Throwable e) {
                Logger.getLogger("").log(Level.WARNING, "Task #" + id + " for " + owner + " generated an exception", e);
            }
        }
    }

    /** Marks the calling thread as the server's main thread. */
    public void setMainThread(Thread thread) {
        mainThread = thread;
    }

    public boolean isPrimaryThread() {
        return Thread.currentThread() == mainThread;
    }

    /** One server tick: runs what is due. Called on the main thread. */
    public void tick() {
        long now = ++currentTick;
        Task head;
        while ((head = queue.peek()) != null && head.nextRun <= now) {
            Task task = queue.poll();
            if (task == null || task.cancelled) continue;
            if (task.sync) task.runBody();
            else pool.execute(task::runBody);
            if (task.period > 0 && !task.cancelled) {
                task.nextRun = now + task.period;
                queue.add(task);
            }
        }
    }

    private Task schedule(Plugin plugin, Consumer<BukkitTask> body, boolean sync, long delay, long period) {
        if (plugin == null) throw new IllegalArgumentException("Plugin cannot be null");
        if (!plugin.isEnabled()) throw new IllegalStateException("Plugin attempted to register task while disabled");
        Task task = new Task(plugin, body, sync, delay, period);
        queue.add(task);
        return task;
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(plugin, t -> task.run(), true, 0, -1);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, t -> task.run(), true, delay, -1);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, t -> task.run(), true, delay, period == 0 ? 1 : period);
    }

    @Override
    public void runTaskTimer(Plugin plugin, Consumer<? super BukkitTask> task, long delay, long period) {
        schedule(plugin, task::accept, true, delay, period == 0 ? 1 : period);
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        if (plugin == null) throw new IllegalArgumentException("Plugin cannot be null");
        if (!plugin.isEnabled()) throw new IllegalStateException("Plugin attempted to register task while disabled");
        Task t = new Task(plugin, x -> task.run(), false, 0, -1);
        pool.execute(t::runBody);
        return t;
    }

    @Override
    public BukkitTask runTaskLaterAsynchronously(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, t -> task.run(), false, delay, -1);
    }

    @Override
    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, t -> task.run(), false, delay, period == 0 ? 1 : period);
    }

    @Override
    public void runTaskTimerAsynchronously(Plugin plugin, Consumer<? super BukkitTask> task, long delay, long period) {
        schedule(plugin, task::accept, false, delay, period == 0 ? 1 : period);
    }

    @Override
    public void cancelTask(int taskId) {
        for (Task t : queue) if (t.id == taskId) t.cancel();
    }

    @Override
    public void cancelTasks(Plugin plugin) {
        for (Task t : queue) if (t.owner == plugin) t.cancel();
    }

    /** Stops the pool at shutdown, waiting a little for running async tasks. */
    public void shutdown() {
        queue.clear();
        pool.shutdown();
        try {
            pool.awaitTermination(5, java.util.concurrent.TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
