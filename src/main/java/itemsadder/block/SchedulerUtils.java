/*
 * Wraps the Bukkit scheduler and a cached thread pool behind static helpers for sync, async,
 * delayed and repeating work. Several scheduling methods record their BukkitTask in callerTasks
 * under the class name of whoever called them, found by walking the stack, so cancelTasksOf can
 * later cancel everything that class started. Methods taking a boolean either schedule the
 * runnable or run it at once on the current thread. Delays and periods given to Bukkit are in
 * ticks, while runDelayedAsync sleeps in milliseconds on the pool.
 */
package itemsadder.block;

import dev.lone.itemsadder.Main;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.jetbrains.annotations.NotNull;

public class SchedulerUtils {

    /**
     * Keyed by caller class name; filled by runTimerConsumer, runTimerTask, runAsyncConsumer and
     * runAsyncTimer, and emptied per class by cancelTasksOf.
     */
    private static final HashMap<String, List<BukkitTask>> callerTasks = new HashMap<>();
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    private static String callerClassName() {
        // Stack index 0 is getStackTrace, 1 this method, 2 the SchedulerUtils method, 3 its
        // caller; so this must be called directly from a public scheduling method.
        return Thread.currentThread().getStackTrace()[3].getClassName();
    }

    public static void cancelTasksOf(Class clazz) {
        List<BukkitTask> list = callerTasks.get(clazz.getName());
        if (list != null) {
            ListIterator<BukkitTask> it = list.listIterator();
            while (it.hasNext()) {
                BukkitTask task = it.next();
                if (task != null) task.cancel();
                it.remove();
            }
        }
        // The entry is dropped even if the list was empty or absent.
        callerTasks.remove(clazz.getName());
    }

    public static void runTimerConsumer(Consumer consumer, long delay, long timer) {
        final BukkitTask task = new ConsumerTask(consumer).runTaskTimer(Main.getInstance(), delay, timer);
        callerTasks.computeIfAbsent(SchedulerUtils.callerClassName(), o -> new ArrayList<>()).add(task);
    }

    public static void runTimerTask(Runnable runnable, long delayAndTimer) {
        final BukkitTask task = Bukkit.getScheduler().runTaskTimer(Main.getPlugin2(), runnable, delayAndTimer, delayAndTimer);
        callerTasks.computeIfAbsent(SchedulerUtils.callerClassName(), o -> new ArrayList<>()).add(task);
    }

    @NotNull
    public static BukkitScheduler scheduler() {
        return Bukkit.getServer().getScheduler();
    }

    @NotNull
    public static BukkitTask runAsync(Runnable runnable) {
        return Bukkit.getScheduler().runTaskAsynchronously(Main.getPlugin2(), runnable);
    }

    public static void runAsyncLater(Runnable runnable, long delay) {
        Bukkit.getScheduler().runTaskLaterAsynchronously(Main.getPlugin2(), runnable, delay);
    }

    @NotNull
    public static BukkitTask runAsyncConsumer(Consumer run) {
        BukkitTask task = new AsyncConsumerTask(run).runTaskAsynchronously(Main.getInstance());
        callerTasks.computeIfAbsent(SchedulerUtils.callerClassName(), o -> new ArrayList<>()).add(task);
        return task;
    }

    public static BukkitTask runAsyncTimer(Consumer<org.bukkit.scheduler.BukkitRunnable> consumer, long delay, long timer) {
        BukkitTask task = new AsyncTimerConsumerTask(consumer).runTaskTimerAsynchronously(Main.getInstance(), delay, timer);
        callerTasks.computeIfAbsent(SchedulerUtils.callerClassName(), o -> new ArrayList<>()).add(task);
        return task;
    }

    public static void runSync(Runnable runnable) { //Schedule task if it's called on an async thread (and not bukkit primary thread bc not thread-safe). otherwise just run it
        if (!Bukkit.isPrimaryThread()) {
            Bukkit.getScheduler().runTask(Main.getPlugin2(), runnable);
        } else {
            runnable.run();
        }
    }

    public static void runSyncLater(Runnable runnable, long delay) {
        Bukkit.getScheduler().runTaskLater(Main.getPlugin2(), runnable, delay);
    }

    /**
     * With ifCondition false the runnable runs now on the current thread, not after the delay.
     */
    public static void runSyncLaterIf(Runnable runnable, long delay, boolean ifCondition) {
        if (ifCondition) {
            Bukkit.getScheduler().runTaskLater(Main.getPlugin2(), runnable, delay);
        } else {
            runnable.run();
        }
    }

    public static BukkitTask runTimerConsumerTask(Consumer consumer, long delay, long timer) {
        // Not recorded in callerTasks, so cancelTasksOf will not cancel it; the caller keeps the
        // returned task.
        return new TimerConsumerTask(consumer).runTaskTimer(Main.getInstance(), delay, timer);
    }

    public static void runAsyncIf(Runnable r, boolean ifCondition) {
        if (ifCondition) {
            // Uses the thread pool, not the Bukkit scheduler, so the runnable runs off the server
            // thread.
            executor.submit(r);
        } else {
            r.run();
        }
    }

    public static void runOnExecutor(Runnable r) {
        executor.submit(r);
    }


    public static void runDelayedAsync(Runnable r, int delay) {
        executor.submit(() -> {
            try {
                // delay is milliseconds for Thread.sleep; an interrupt ends the wait early and r
                // still runs.
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                // ignored
            }
            r.run();
        });
    }

    public static void runAsyncOrSync(Runnable runnable, boolean later) {
        // With later true the runnable goes to runTaskLater on the main thread with zero delay;
        // with false it runs immediately.
        runLaterIf(runnable, later, 0);
    }

    public static void runLaterIf(Runnable runnable, boolean runSyncLater, long delay) {
        if (runSyncLater) {
            runSyncLater(runnable, delay);
        } else {
            runnable.run();
        }
    }

    @SuppressWarnings({"unchecked"})
    public static void runUntil(Callable callable, Runnable onSuccess, int everyTicks) {
        Bukkit.getScheduler().runTaskTimer(Main.getPlugin2(), task -> {
            try {
                // The callable's result is cast to boolean on each timer run; a thrown exception
                // is printed and the timer keeps polling.
                if ((boolean) callable.call()) {
                    onSuccess.run();
                    task.cancel();
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }, 0, everyTicks);
    }

}
