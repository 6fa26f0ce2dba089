/*
 * Static helpers around the Bukkit plugin manager. They register and unregister listeners, fire
 * events and report whether the events went through, and tell subclassed events from the stock
 * Bukkit classes by exact class comparison. listen wires a callback to an event type through a new
 * PlaceholderListener and a ListenerExecutor, with Main's instance as the owning plugin.
 * isRecursiveCall walks the current thread's stack to spot re-entry into its caller. A static
 * owner plugin, set once by register(Plugin), and a listener list emptied by unregisterAll hold
 * the remaining state.
 */
package itemsadder.block;

import dev.lone.itemsadder.Main;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.bukkit.Bukkit;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockMultiPlaceEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredListener;
import org.jetbrains.annotations.NotNull;

public class EventRegistrar {
    /**
     * Prefix checked by isThirdPartyEvent: an event class whose package name starts with it counts
     * as Bukkit's own.
     */
    static final String bukkitPackage = "org.bukkit";
    /**
     * Read once, when the class initializes; every later call uses this cached manager.
     */
    static PluginManager pluginManager = Bukkit.getPluginManager();
    /**
     * Name of the loader that loaded this class. isRecursiveCall matches only stack frames with
     * the same loader name, and Objects.equals also handles a null name.
     */
    static String classLoaderName = EventRegistrar.class.getClassLoader().getName();

    /**
     * Skips registration when any listener already registered for the plugin is an instance of the
     * new listener's class, so an existing subclass instance also counts as a match.
     */
    public static void registerIfAbsent(Listener listener, Plugin plugin) {
        for(RegisteredListener l : HandlerList.getRegisteredListeners(plugin)) {
            if (listener.getClass().isInstance(l.getListener())) return;
        }

        pluginManager.registerEvents(listener, plugin);
    }

    /**
     * Unlike registerIfAbsent, this makes no check for a listener of the same class already being
     * registered.
     */
    public static void register(Listener listener, Plugin plugin) {
        pluginManager.registerEvents(listener, plugin);
    }

    public static void unregister(Listener listener) {
        // A null listener is ignored rather than passed to HandlerList.
        if(listener == null) return;
        HandlerList.unregisterAll(listener);
    }

    /**
     * Returns false only when the event is Cancellable and a handler cancelled it; events that are
     * not Cancellable always yield true.
     */
    public static boolean callEvent(Event e){
        pluginManager.callEvent(e);
        if (e instanceof Cancellable) return !((Cancellable)e).isCancelled();
        else return true;
    }

    /**
     * Compares the exact class, so a plain BlockBreakEvent gives false and any subclass, such as
     * CustomBlockBreakEvent2, gives true.
     */
    public static boolean isCustomBlockBreak(BlockBreakEvent e) {
        Class<? extends BlockBreakEvent> eventType = e.getClass();
        return eventType != BlockBreakEvent.class;
    }

    /**
     * BlockMultiPlaceEvent is itself a BlockPlaceEvent subclass, so it is excluded by name; only
     * other subclasses, such as CustomBlockPlaceEvent2, count as custom.
     */
    public static boolean isCustomBlockPlace(BlockPlaceEvent e) {
        Class<? extends BlockPlaceEvent> eventType = e.getClass();
        return eventType != BlockPlaceEvent.class && eventType != BlockMultiPlaceEvent.class;
    }

    public static boolean isCustomDamage(EntityDamageByEntityEvent e) {
        Class<? extends EntityDamageByEntityEvent> eventType = e.getClass();
        return eventType != EntityDamageByEntityEvent.class;
    }

    public static boolean isCustomFoodChange(FoodLevelChangeEvent e) {
        Class<? extends FoodLevelChangeEvent> eventType = e.getClass();
        return eventType != FoodLevelChangeEvent.class;
    }

    /**
     * An event class in org.bukkit or any of its subpackages gives false; classes in any other
     * package give true.
     */
    @Deprecated
    static boolean isThirdPartyEvent(Event event) {
        return !event.getClass().getPackage().getName().startsWith(bukkitPackage);
    }

    // Checks whether the calling method appears again further up the stack.
    public static boolean isRecursiveCall() {
        // getStackTrace normally puts itself at index 0 and this method at index 1, so index 2 is
        // the method that called isRecursiveCall.
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        if(stack.length < 2) return false;
        // start from the inside-out
        String methodName = stack[2].getMethodName();
        String className = stack[2].getClassName();
        // Scans the outer frames. A frame is a repeat only when its loader name, method name and
        // class name all match the caller's, so an overload with the same name also matches. For
        // example, if A.handle calls this while an earlier A.handle frame from the same loader is
        // still on the stack, the result is true.
        for (int i = 3, l = stack.length; i < l; ++i) {
            StackTraceElement el = stack[i];
            if (!Objects.equals(classLoaderName, el.getClassLoaderName())) continue;
            if (!methodName.equals(el.getMethodName()) ) continue;
            if (!className.equals(el.getClassName()) ) continue;
            return true;
        }
        return false;
    }

    /**
     * An interaction whose use of the held item another listener denied.
     */
    public static boolean isIgnored(PlayerInteractEvent event) {
        return event.useItemInHand() == Event.Result.DENY;
    }

    /**
     * Only LEFT_CLICK_AIR and LEFT_CLICK_BLOCK give true; right clicks and physical actions give
     * false.
     */
    public static boolean isLeftClick(PlayerInteractEvent event) {
        return event.getAction() == Action.LEFT_CLICK_AIR || event.getAction() == Action.LEFT_CLICK_BLOCK;
    }

    /**
     * The PlaceholderListener is neither kept nor returned, so unregister(Listener) cannot reach
     * this registration. With ignoreCancelled true, Bukkit skips the callback for events that are
     * already cancelled.
     */
    public static void listen(@NotNull Class<? extends Event> eventType, EventPriority priority, boolean ignoreCancelled, @NotNull EventCallback callback) {
        Bukkit.getPluginManager().registerEvent(
                eventType,
                new PlaceholderListener(),
                priority,
                new ListenerExecutor(eventType, callback),
                Main.getInstance(),
                ignoreCancelled
        );
    }

    /**
     * Registers at NORMAL priority, and cancelled events are still delivered.
     */
    public static void listen(@NotNull Class<? extends Event> eventType, @NotNull EventCallback callback) {
        listen(eventType, EventPriority.NORMAL, false, callback);
    }

    /**
     * Keeps the content listeners of one load so that unloading content can drop them together.
     */
    private static Plugin plugin;
    private static final List<Listener> listeners = new ArrayList<>();

    /**
     * Throws IllegalStateException when already registered (the caller ignores it).
     */
    public static void register(Plugin owner) {
        if (plugin != null) {
            throw new IllegalStateException("Already registered");
        }
        // Nothing here resets plugin, not even unregisterAll, so every register call after the
        // first throws.
        plugin = owner;
    }

    public static void unregisterAll() {
        // Each listener is removed from all handler lists before the list is emptied; the owner
        // plugin stays set.
        for (Listener listener : listeners) {
            EventRegistrar.unregister(listener);
        }
        listeners.clear();
    }
}
