/*
 * Builds a command from a template by filling placeholders, then either has the player run it or
 * dispatches it through CommandResultChecker, whose result decides success. Each event handler
 * picks who runs the command, which player is the target and which location fills the target
 * variables: the player itself, the clicked spot, the attacked or right-clicked entity, or what a
 * player's projectile hit. resolvePlaceholders is public and static, so the same variables can be
 * filled without an action instance, as resolveFor does.
 */
package itemsadder.block;

import dev.lone.itemsadder.Main;

import me.clip.placeholderapi.PlaceholderAPI;

import org.apache.commons.lang.StringUtils;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.Nullable;

/**
 * Runs a configured command as the player, or dispatches it as the console and passes only on a
 * positive result.
 */
public class RunCommandAction extends ItemAction {
    public final String command;
    public boolean asConsole;
    /**
     * Passed to the command sender factory; when false, CommandResultChecker also logs the command
     * and its response.
     */
    final boolean silent;
    /**
     * Text whose presence in the command output counts as success before the success flag is read;
     * null turns that check off.
     */
    @Nullable final String successText;

    public RunCommandAction(String command, boolean asConsole, boolean silent, @Nullable final String successText) {
        this.command = command;
        this.asConsole = asConsole;
        this.silent = silent;
        this.successText = successText;
    }

    @Override
    public ItemResult handle(final Event event, final CustomItem customItem, final ItemStack usedItem, final Player player) {
        // The player is both runner and target, and the player's own location fills the target
        // variables.
        final String cmd = resolvePlaceholders(event, player, player, player.getLocation(), this.command);
        // Run as the console, the command result decides success; otherwise the player runs it and
        // the action always succeeds.
        if (this.asConsole) {
            if (!CommandResultChecker.check(cmd, this)) {
                return ItemResult.failure();
            }
        } else {
            player.performCommand(cmd);
        }
        return ItemResult.success();
    }

    @Override
    public ItemResult handle(final PlayerInteractEvent e, final CustomItem customItem, final ItemStack usedItem) {
        final Player player = e.getPlayer();
        // Gets the interacted spot; for air clicks with no such spot, a point 5 blocks from the
        // eyes along the look direction is used.
        Location loc = PathUtils.getInteractLocation(e);
        if (loc == null) {
            if (e.getAction() == Action.LEFT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_AIR) {
                // Example: eyes at y 65 looking straight down give a point at y 60.
                loc = player.getEyeLocation().add(player.getLocation().getDirection().multiply(5));
            } else {
                // Block clicks or physical actions with no location fail.
                return ItemResult.failure();
            }
        }
        String cmd = resolvePlaceholders(e, player, player, loc, this.command);
        if (Main.placeholderApiPresent) {
            cmd = PlaceholderAPI.setPlaceholders(player, cmd);
        }
        if (this.asConsole) {
            if (!CommandResultChecker.check(cmd, this)) {
                return ItemResult.failure();
            }
        } else {
            player.performCommand(cmd);
        }
        // Unlike the generic handler, success here carries the used item back.
        return ItemResult.success(usedItem);
    }

    @Override
    public ItemResult handle(final EntityDamageByEntityEvent e, final CustomItem customItem, final ItemStack usedItem) {
        // The attacker runs the command and the attacked entity is the target.
        if (this.runFor(e, (Player) e.getDamager(), e.getEntity())) {
            return ItemResult.success();
        }
        return ItemResult.failure();
    }

    @Override
    public ItemResult handle(final PlayerInteractEntityEvent e, final CustomItem customItem, final ItemStack usedItem) {
        if (this.runFor(e, e.getPlayer(), e.getRightClicked())) {
            return ItemResult.success();
        }
        return ItemResult.failure();
    }

    @Override
    public ItemResult handle(final ProjectileHitEvent e, final CustomItem customItem, final ItemStack usedItem) {
        // A hit on a block alone fails, since only an entity hit can supply a target.
        if (e.getHitEntity() == null) {
            return ItemResult.failure();
        }
        final Entity projectile = e.getEntity();
        // The shooter is found by the name in the projectile's playerName metadata; a projectile
        // without it, or whose player is not online, passes without running anything.
        if (projectile.hasMetadata("playerName")) {
            final Player origin = Bukkit.getServer().getPlayer(projectile.getMetadata("playerName").getFirst().asString());
            if (origin != null && !this.runFor(e, origin, e.getHitEntity())) {
                return ItemResult.failure();
            }
        }
        return ItemResult.success();
    }

    private boolean runFor(final Event event, final Player receiver, final Entity targetEntity) {
        // A non-player target leaves {target-player} unreplaced, while its location still fills
        // the target variables.
        final Player target = (targetEntity instanceof Player) ? ((Player) targetEntity) : null;
        final Location loc = targetEntity.getLocation();
        String cmd = resolvePlaceholders(event, receiver, target, loc, this.command);
        if (Main.placeholderApiPresent) {
            cmd = PlaceholderAPI.setPlaceholders(receiver, cmd);
        }
        if (this.asConsole) {
            // Console mode returns the check result instead of the player running the command.
            return CommandResultChecker.check(cmd, this);
        }
        receiver.performCommand(cmd);
        return true;
    }

    /**
     * Resolves all supported command placeholders and returns the result.
     * <p>
     * Handles {@code {player-*}} variables from the player's location, {@code {target-player}}
     * when a {@code targetPlayer} is given, and {@code {world}}, {@code {target-world}} and
     * {@code {target-*}} variables when a {@code location} is given.
     * {@code {debug-event-name}} is replaced when {@code event} is non-null.
     */
    public static String resolvePlaceholders(
        @Nullable final Event event,
        final Player player,
        @Nullable final Player targetPlayer,
        @Nullable final Location location,
        String command
    ) {
        if (event != null) {
            command = StringUtils.replace(command, "{debug-event-name}", event.getEventName());
        }
        final Location l = player.getLocation();
        // Replacements run in order; {player} cannot match inside {player-x}, since the character
        // after the name differs.
        command = StringUtils.replace(command, "{player}", player.getName());
        // Coordinates are inserted as full doubles, so 100 becomes 100.0 and 12.5 stays 12.5.
        command = StringUtils.replace(command, "{player-x}", "" + l.getX());
        command = StringUtils.replace(command, "{player-y}", "" + l.getY());
        command = StringUtils.replace(command, "{player-z}", "" + l.getZ());
        command = StringUtils.replace(command, "{player-yaw}", "" + l.getYaw());
        // Inverse yaw adds 180 without wrapping, so a yaw of 90 gives 270.0 and a yaw of 170 gives
        // 350.0.
        command = StringUtils.replace(command, "{player-inverse-yaw}", "" + (l.getYaw() + 180.0f));
        command = StringUtils.replace(command, "{player-pitch}", "" + l.getPitch());
        command = StringUtils.replace(command, "{player-world}", l.getWorld().getName());
        // Without a target player, {target-player} is left as written.
        if (targetPlayer != null) {
            command = StringUtils.replace(command, "{target-player}", targetPlayer.getName());
        }
        if (location != null) {
            // {world} and {target-world} both take the given location's world, not the player's.
            command = StringUtils.replace(command, "{world}", location.getWorld().getName());
            command = StringUtils.replace(command, "{target-world}", location.getWorld().getName());
            command = StringUtils.replace(command, "{target-x}", "" + location.getX());
            command = StringUtils.replace(command, "{target-y}", "" + location.getY());
            command = StringUtils.replace(command, "{target-z}", "" + location.getZ());
            command = StringUtils.replace(command, "{target-yaw}", "" + location.getYaw());
            command = StringUtils.replace(command, "{target-inverse-yaw}", "" + (location.getYaw() + 180.0f));
            command = StringUtils.replace(command, "{target-pitch}", "" + location.getPitch());
        }
        if (Main.placeholderApiPresent) {
            // PlaceholderAPI runs last, on the text after the built-in variables are filled.
            command = PlaceholderAPI.setPlaceholders(player, command);
        }
        return command;
    }

    /**
     * Convenience overload: the same player serves as both source and target;
     * no event name is replaced.
     */
    public static String resolveFor(Player player, String command) {
        return resolvePlaceholders(null, player, player, player.getLocation(), command);
    }
}
