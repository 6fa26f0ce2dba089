package itemsadder.block;

import dev.lone.itemsadder.Main;

import lombok.Generated;

import me.clip.placeholderapi.PlaceholderAPI;

import org.apache.commons.lang.StringUtils;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.player.PlayerEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.jetbrains.annotations.Nullable;

public class CommandAction extends AbstractRecipeComponent {
    public final String command;
    public boolean asConsole;

    @Override
    public TransformResult execute(Event treeEvent, ModeledEntity modeledEntity, Player playerInteracted) {
        String cmdToExecute = StringUtils.replace(this.command, "{debug-event-name}", treeEvent.getEventName());
        if (playerInteracted != null) {
            cmdToExecute = StringUtils.replace(cmdToExecute, "{player}", playerInteracted.getName());
            if (Main.placeholderApiPresent) cmdToExecute = PlaceholderAPI.setPlaceholders(playerInteracted, cmdToExecute);
        }
        if (asConsole) {
            if (!ItemCommandHelper.executeItemCommand(cmdToExecute, this)) return TransformResult.failure();
        } else {
            if (playerInteracted == null)
                return TransformResult.failure();
            playerInteracted.performCommand(cmdToExecute);
        }
        return TransformResult.success();
    }

    @Override
    public TransformResult check(Event treeEvent, ModeledEntity modeledEntity) {
        if (treeEvent instanceof PlayerEvent) {
            PlayerEvent event = (PlayerEvent) treeEvent;
            if (runForTarget(event.getPlayer(), modeledEntity.getEntity())) {
                return TransformResult.success();
            } else {
                return TransformResult.failure();
            }
        } else {
            return TransformResult.failure();
        }
    }

    @Override
    public TransformResult onPlayerInteract(PlayerInteractEvent event, ModeledEntity modeledEntity) {
        Player player = event.getPlayer();
        Location target = PathUtils.getInteractLocation(event);
        if (target == null) {
            // Clicks in the air target a point five blocks ahead of the player
            if (event.getAction() == Action.LEFT_CLICK_AIR || event.getAction() == Action.RIGHT_CLICK_AIR) {
                target = player.getEyeLocation().add(player.getLocation().getDirection().multiply(5));
            } else {
                return TransformResult.failure();
            }
        }
        String cmdToExecute = command;
        cmdToExecute = StringUtils.replace(cmdToExecute, "{player}", player.getName());
        cmdToExecute = StringUtils.replace(cmdToExecute, "{target-player}", player.getName());
        cmdToExecute = StringUtils.replace(cmdToExecute, "{world}", target.getWorld().getName());
        cmdToExecute = StringUtils.replace(cmdToExecute, "{target-world}", target.getWorld().getName());
        cmdToExecute = StringUtils.replace(cmdToExecute, "{target-x}", target.getX() + "");
        cmdToExecute = StringUtils.replace(cmdToExecute, "{target-y}", target.getY() + "");
        cmdToExecute = StringUtils.replace(cmdToExecute, "{target-z}", target.getZ() + "");
        cmdToExecute = StringUtils.replace(cmdToExecute, "{target-yaw}", player.getLocation().getYaw() + "");
        cmdToExecute = StringUtils.replace(cmdToExecute, "{target-inverse-yaw}", (player.getLocation().getYaw() + 180) + "");
        cmdToExecute = StringUtils.replace(cmdToExecute, "{target-pitch}", player.getLocation().getPitch() + "");
        if (Main.placeholderApiPresent) cmdToExecute = PlaceholderAPI.setPlaceholders(player, cmdToExecute);

        if (this.asConsole) {
            if (!ItemCommandHelper.executeItemCommand(cmdToExecute, this)) {
                return TransformResult.failure();
            }
        } else {
            player.performCommand(cmdToExecute);
        }
        return TransformResult.success();
    }

    @Override
    public TransformResult onEntityDamageByEntity(EntityDamageByEntityEvent event, ModeledEntity modeledEntity) {
        if (event.getDamager() instanceof Player) {
            Player player = (Player) event.getDamager();
            if (runForTarget(player, event.getEntity())) {
                return TransformResult.success();
            } else {
                return TransformResult.failure();
            }
        } else return TransformResult.failure();
    }

    @Override
    public TransformResult onEntityDamage(EntityDamageEvent event, ModeledEntity modeledEntity) {
        if (checkEntityConditions(event.getEntity()))
            return TransformResult.success();
        else
            return TransformResult.failure();
    }

    @Override
    public TransformResult onPlayerInteractEntity(PlayerInteractEntityEvent event, ModeledEntity modeledEntity) {
        if (runForTarget(event.getPlayer(), event.getRightClicked())) return TransformResult.success();
        else return TransformResult.failure();
    }

    @Override
    public TransformResult onProjectileHit(ProjectileHitEvent event, ModeledEntity modeledEntity) {
        if (event.getHitEntity() == null) return TransformResult.failure();
        if (event.getEntity().hasMetadata("playerName")) {
            Player player = Bukkit.getServer().getPlayer(event.getEntity().getMetadata("playerName").get(0).asString());
            if (player != null)
                if (!runForTarget(player, event.getHitEntity())) {
                    return TransformResult.failure();
                }
        }
        return TransformResult.success();
    }

    private boolean checkEntityConditions(Entity entity) {
        String cmdToExecute = command;
        cmdToExecute = StringUtils.replace(cmdToExecute, "{world}", entity.getLocation().getWorld().getName());
        cmdToExecute = StringUtils.replace(cmdToExecute, "{target-world}", entity.getLocation().getWorld().getName());
        cmdToExecute = StringUtils.replace(cmdToExecute, "{target-x}", entity.getLocation().getBlockX() + "");
        cmdToExecute = StringUtils.replace(cmdToExecute, "{target-y}", entity.getLocation().getBlockY() + "");
        cmdToExecute = StringUtils.replace(cmdToExecute, "{target-z}", entity.getLocation().getBlockZ() + "");
        cmdToExecute = StringUtils.replace(cmdToExecute, "{target-yaw}", entity.getLocation().getYaw() + "");
        cmdToExecute = StringUtils.replace(cmdToExecute, "{target-inverse-yaw}", (entity.getLocation().getYaw() + 180) + "");
        cmdToExecute = StringUtils.replace(cmdToExecute, "{target-pitch}", entity.getLocation().getPitch() + "");

        if (this.asConsole)
            return ItemCommandHelper.executeItemCommand(cmdToExecute, this);
        return false;
    }

    private boolean runForTarget(Player player, Entity target) {
        String cmdToExecute = command;
        cmdToExecute = StringUtils.replace(cmdToExecute, "{player}", player.getName());
        if (target.getType() == EntityType.PLAYER)
            cmdToExecute = StringUtils.replace(cmdToExecute, "{target-player}", target.getName());
        cmdToExecute = StringUtils.replace(cmdToExecute, "{world}", target.getLocation().getWorld().getName());
        cmdToExecute = StringUtils.replace(cmdToExecute, "{target-world}", target.getLocation().getWorld().getName());
        cmdToExecute = StringUtils.replace(cmdToExecute, "{target-x}", target.getLocation().getBlockX() + "");
        cmdToExecute = StringUtils.replace(cmdToExecute, "{target-y}", target.getLocation().getBlockY() + "");
        cmdToExecute = StringUtils.replace(cmdToExecute, "{target-z}", target.getLocation().getBlockZ() + "");
        cmdToExecute = StringUtils.replace(cmdToExecute, "{target-yaw}", target.getLocation().getYaw() + "");
        cmdToExecute = StringUtils.replace(cmdToExecute, "{target-inverse-yaw}", (target.getLocation().getYaw() + 180) + "");
        cmdToExecute = StringUtils.replace(cmdToExecute, "{target-pitch}", target.getLocation().getPitch() + "");
        if (Main.placeholderApiPresent) cmdToExecute = PlaceholderAPI.setPlaceholders(player, cmdToExecute);

        if (this.asConsole) {
            return ItemCommandHelper.executeItemCommand(cmdToExecute, this);
        } else player.performCommand(cmdToExecute);
        return true;
    }

    @Generated
    protected CommandAction(CommandActionBuilder builder) {
        super(builder);
        this.command = builder.command;
        this.asConsole = builder.asConsole;
        this.silent = builder.silent;
        this.successText = builder.successText;
    }

    @Generated
    public static CommandActionBuilder newBuilder() {
        return new CommandActionBuilderImpl();
    }

    final boolean silent;

    @Nullable
    final String successText;
}
