package itemsadder.block;

import dev.lone.itemsadder.Main;
import dev.lone.itemsadder.PermissionChecks;
import dev.lone.itemsadder.api.Events.CustomBlockBreakEvent;

import java.util.function.Consumer;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.Vector;

/**
 * One player's mining of one custom block: progress is counted in nanoseconds and shown as ten
 * break stages.
 */
public class BreakSession {

    PlacedCustomBlock customBlock;
    RegionCache context;

    private final Player player;
    Block block;
    ItemStack heldItem;

    Vector blockVector;

    long elapsed;
    long tickElapsed;
    /**
     * -1 clears the animation; the first stage advance shows stage 0.
     */
    int tickCount = -1;

    private boolean correctTool;

    BukkitTask task;

    private long startNanos;
    private long totalNanos;
    private long tickNanos;
    private volatile boolean finished;

    /**
     * Creates a break session for a single player mining a custom block.
     *
     * @param block       the block being broken
     * @param player      the mining player
     * @param customBlock the targeted custom block
     * @param context     the custom-block context the block belongs to
     */
    public BreakSession(Block block, Player player, PlacedCustomBlock customBlock, RegionCache context) {
        this.block = block;
        this.player = player;
        this.customBlock = customBlock;
        this.context = context;
        this.blockVector = block.getLocation().toVector();
    }

    /**
     * Starts the break animation and a periodic task that aborts the session
     * once no progress has been made for half a second. If the block can be
     * broken instantly it is finished immediately.
     */
    public void start() {
        // Clears any animation left over from an earlier run before starting again.
        sendBreakAnimation(-1);
        heldItem = player.getInventory().getItemInMainHand();

        float breakTime = calculateBreakTime();
        // Seconds to nanoseconds, e.g. 1.5 s gives 1_500_000_000.
        this.totalNanos = (long) (breakTime * 1000000000);

        correctTool = customBlock.canPlaceWithItem(heldItem);

        // 10 ms or less counts as an instant break.
        if (this.totalNanos <= 10_000_000) {
            finish();
            return;
        }

        // Ten stages, e.g. a 2 s break advances one stage every 200 ms.
        this.tickNanos = this.totalNanos / 10;

        this.elapsed = 0;
        this.tickElapsed = 0;
        this.tickCount = -1;
        this.startNanos = System.nanoTime();

        if (!correctTool) {
            notifyWrongTool(player);
        }

        // tick() resets startNanos, so this async check only fires when no tick has run for over
        // 500 ms.
        this.task = SchedulerUtils.runAsyncTimer((Consumer<BukkitRunnable>) t -> {
            long timeout = 500_000_000;
            if (System.nanoTime() - startNanos <= timeout)
                return;

            onTimeout();
        }, 0, 1);
    }

    /**
     * Advances the mining progress by one tick, restarting the session when the
     * held item changed. Returns {@code true} once the session has finished.
     */
    public boolean tick() {
        // Checked before adding time, so one more tick is needed after the total is reached.
        if (this.elapsed >= totalNanos) {
            finish();
            return true;
        }

        // Changing the held item restarts the session with a freshly computed break time, losing
        // progress.
        if (!heldItem.equals(player.getInventory().getItemInMainHand())) {
            stop(false);
            start();
            return false;
        }

        // Both counters take the time since the last tick, then startNanos moves to now for the
        // next interval.
        this.elapsed += System.nanoTime() - startNanos;
        this.tickElapsed += System.nanoTime() - startNanos;
        this.startNanos = System.nanoTime();

        // At most one stage per tick; time beyond tickNanos is dropped.
        if (this.tickElapsed >= tickNanos) {
            this.tickCount++;
            this.tickElapsed = 0;
        }

        sendBreakAnimation(this.tickCount);
        return false;
    }

    /**
     * Aborts the session after the player stops mining (timeout).
     */
    public void onTimeout() {
        stop(true);
    }

    /**
     * Stops the session, cancelling the task and clearing the animation.
     *
     * @param removeManager if {@code true}, also removes the player state from the
     *                      {@link MiningManager}
     */
    public void stop(boolean removeManager) {
        cancelTask();
        sendBreakAnimation(-1);
        if (removeManager)
            MiningManager.getInstance().removeState(this.player);
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * Cancels the periodic task, if any.
     */
    public void cancelTask() {
        if (task != null) {
            task.cancel();
        }
    }

    /**
     * Finishes the mining session: verifies the block can still be broken,
     * then dispatches {@link CustomBlockBreakEvent} and {@link VehicleActionEvent}.
     */
    public void finish() {
        // A finished session ignores further calls.
        if (finished)
            return;
        Location blockLocation = block.getLocation();
        finished = true;
        cancelTask();
        // Another session already breaking this spot, or a block that is no longer custom, only
        // gets cleanup.
        if (MiningManager.getInstance().isBreakingAt(blockLocation) || context.getBlockCustomId(blockLocation) == null) {
            cleanup();
            return;
        }
        // Registered before the hop to the main thread so other sessions on this block see it.
        MiningManager.getInstance().putBreak(blockLocation, this);
        // Permission, reach and events are handled on the main thread.
        SchedulerUtils.runSync(() -> {
            if (PermissionChecks.canBreakBlock(player, customBlock.getBreakPermissionSuffix()) && LocationUtils.canReach(block, player)) {
                VehicleActionEvent wrappedEvent = new VehicleActionEvent(player, block, customBlock, context);
                wrappedEvent.setDropItems(correctTool);
                BreakResult result = resolveOutcome(player, wrappedEvent);
                if (result == BreakResult.CANCEL) {
                    if (block.getType().getHardness() == 0)
                        customBlock.refreshBlock(block, false);
                } else {
                    CustomBlockBreakEvent breakEvent = new CustomBlockBreakEvent(player, block, customBlock);
                    // The break event starts with the cancellation set by resolveOutcome.
                    breakEvent.setCancelled(wrappedEvent.isCancelled());
                    // The second event is only called when the first returns true, and the tool is
                    // damaged only if both do.
                    if (EventRegistrar.callEvent(breakEvent) && EventRegistrar.callEvent(wrappedEvent))
                        SchedulerUtils.runSync(() -> {
                            CustomItem.damageItemInHand(1, player);
                        });
                }
            }
            // Runs whether or not the permission and reach checks passed.
            MiningManager.getInstance().removeBreak(blockLocation, this);
            cleanup();
        });
    }

    private void cleanup() {
        // The clearing packet is delayed by 2 ticks.
        SchedulerUtils.runAsyncLater(() -> sendBreakAnimation(-1), 2);
        MiningManager.getInstance().removeState(player);
    }

    private BreakResult resolveOutcome(Player player, VehicleActionEvent wrappedEvent) {
        // Later checks override earlier ones, so a wrong tool overrides creative, and CANCEL wins
        // over MSG.
        BreakResult result = BreakResult.RIGHT_TOOL;
        if (player.getGameMode() == GameMode.CREATIVE)
            result = BreakResult.CREATIVE_ALLOW;
        if (!ItemsAdderSettings.cancelWrongToolBreak && !ItemsAdderSettings.cancelWrongToolActionbar)
            result = BreakResult.WRONG_BUT_DO_NOTHING;
        if (!correctTool) {
            // The action bar message is sent again here as well as in start().
            boolean warned = notifyWrongTool(player);
            if (warned)
                result = BreakResult.MSG;
            if (ItemsAdderSettings.cancelWrongToolBreak) {
                if (wrappedEvent != null)
                    wrappedEvent.setCancelled(true);
                result = BreakResult.CANCEL;
            }
            if (wrappedEvent != null)
                wrappedEvent.setDropItems(false);
        }
        return result;
    }

    private boolean notifyWrongTool(Player player) {
        if (ItemsAdderSettings.cancelWrongToolActionbar) {
            MessageFacade.sendActionBar(player, Main.langFile.getMessage("cannot-break-with-this-tool"));
            return true;
        }
        return false;
    }

    private void sendBreakAnimation(int tick) {
        // The negated entity id gives each player their own animation id.
        sendAnimation(player, blockVector, tick, -player.getEntityId());
    }

    /**
     * Sends a block-break animation packet to {@code player}.
     *
     * @param player   target viewer
     * @param position position vector of the animated block
     * @param level    break stage, or -1 to clear
     * @param entityId entity id used for the animation
     */
    public static void sendAnimation(Player player, Vector position, int level, int entityId) {
        PlayerUtils2.sendBlockBreakAnimation(player, position, level, entityId);
    }

    /**
     * Calculates how long (in seconds) it takes to mine this block, taking the
     * custom block's base value, the held item's speed and enchantments, potion
     * effects and tool correctness into account. Also updates {@link #correctTool}.
     *
     * @return estimated break time in seconds
     */
    public float calculateBreakTime() {
        // E.g. baseHeight 2 with the right tool gives 1.5 s; attack speed 1.5 gives damage 1,
        // Efficiency 2 adds 5, so 1.5 / 6 = 0.25 s.
        float blockHardness = customBlock.hardness;
        float damage = 1;

        float breakTimeSeconds;
        float toolHardness = 0.75F;
        float toolHardnessCustomItems = 1.5F;
        float handHardness = 5.0F;

        correctTool = customBlock.canPlaceWithItem(heldItem);

        if (correctTool) {
            breakTimeSeconds = blockHardness * toolHardness;
        } else {
            breakTimeSeconds = blockHardness * handHardness;
        }

        if (correctTool) {
            damage = ItemUtils.getAttackSpeed(heldItem) / toolHardnessCustomItems;
        }

        // A wrong item that is not a tool cuts damage to 0.2, five times slower again; a wrong
        // tool keeps 1.
        if (!correctTool && !ItemUtils.isTool(heldItem.getType())) {
            damage = 0.2f;
        }

        if (correctTool && heldItem.hasItemMeta()) {
            int efficiency = heldItem.getItemMeta().getEnchantLevel(Enchantment.EFFICIENCY);
            if (efficiency > 0) {
                damage += (efficiency * efficiency + 1);
            }
        }

        if (player.hasPotionEffect(PotionEffectType.HASTE)) {
            // E.g. amplifier 1 multiplies damage by 1.2.
            damage *= 1 + 0.2 * player.getPotionEffect(PotionEffectType.HASTE).getAmplifier();
        }
        if (player.hasPotionEffect(PotionEffectType.MINING_FATIGUE)) {
            damage /= Math.pow(3, player.getPotionEffect(PotionEffectType.MINING_FATIGUE).getAmplifier() + 1);
        }

        breakTimeSeconds = breakTimeSeconds / damage;

        // Slower when the block below the player is water
        if (player.getLocation().getBlock().getRelative(BlockFace.DOWN).getType() == Material.WATER)
            breakTimeSeconds *= 5;

        // Seconds; start() converts this to nanoseconds.
        return breakTimeSeconds;
    }
}
