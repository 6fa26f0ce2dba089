// Stand-in for MythicMobs' plug-in object (launcher: "MythicMobs"). It loads mechanics, drops and targeters
// it doesn't know through its load events, as MythicMobs does for skill lines, and runs them.
// Console: "mythicmobs cast <player> <mechanic line>", "mythicmobs drop <player> <drop line> <amount>",
// "mythicmobs target <player> <targeter line>"; the caster is the player.
package io.lumine.mythic.bukkit;

import io.lumine.mythic.api.adapters.AbstractItemStack;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.drops.DropMetadata;
import io.lumine.mythic.api.drops.IItemDrop;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.targeters.ILocationTargeter;
import io.lumine.mythic.api.skills.targeters.ISkillTargeter;
import io.lumine.mythic.bukkit.adapters.BukkitItemStack;
import io.lumine.mythic.bukkit.events.MythicDropLoadEvent;
import io.lumine.mythic.bukkit.events.MythicMechanicLoadEvent;
import io.lumine.mythic.bukkit.events.MythicTargeterLoadEvent;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

import java.util.Arrays;

public class MythicBukkit extends JavaPlugin {
    private final SkillExecutor skillManager = new SkillExecutor();

    public SkillMechanic loadMechanic(String line) {
        MythicMechanicLoadEvent event = new MythicMechanicLoadEvent(skillManager, new MythicLineConfig(line));
        Bukkit.getPluginManager().callEvent(event);
        return event.getRegistered();
    }

    public IItemDrop loadDrop(String line) {
        MythicDropLoadEvent event = new MythicDropLoadEvent(new MythicLineConfig(line));
        Bukkit.getPluginManager().callEvent(event);
        return event.getRegistered();
    }

    public ISkillTargeter loadTargeter(String line) {
        MythicTargeterLoadEvent event = new MythicTargeterLoadEvent(new MythicLineConfig(line.startsWith("@") ? line.substring(1) : line));
        Bukkit.getPluginManager().callEvent(event);
        return event.getRegistered();
    }

    private static SkillMetadata metadata(Entity caster) {
        return new SkillMetadata(new SkillCaster(BukkitAdapter.adapt(caster)));
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length < 3) {
            sender.sendMessage("mythicmobs cast|drop|target <player> <line> [amount]");
            return true;
        }
        Player player = Bukkit.getPlayer(args[1]);
        if (player == null) {
            sender.sendMessage("No player " + args[1]);
            return true;
        }
        switch (args[0]) {
            case "cast" -> {
                SkillMechanic mechanic = loadMechanic(String.join(" ", Arrays.copyOfRange(args, 2, args.length)));
                if (mechanic instanceof ITargetedEntitySkill skill) {
                    sender.sendMessage("Result: " + skill.castAtEntity(metadata(player), BukkitAdapter.adapt(player)));
                } else {
                    sender.sendMessage("Unknown mechanic");
                }
            }
            case "drop" -> {
                IItemDrop drop = loadDrop(args[2]);
                AbstractItemStack item = drop == null ? null
                        : drop.getDrop(new DropMetadata(), args.length > 3 ? Double.parseDouble(args[3]) : 1);
                if (item instanceof BukkitItemStack stack) {
                    player.getInventory().addItem(stack.build());
                }
                sender.sendMessage("Drop: " + (item instanceof BukkitItemStack stack ? stack.build() : null));
            }
            case "target" -> {
                ISkillTargeter targeter = loadTargeter(String.join(" ", Arrays.copyOfRange(args, 2, args.length)));
                sender.sendMessage("Locations: " + (targeter instanceof ILocationTargeter t ? t.getLocations(metadata(player)) : null));
            }
            default -> sender.sendMessage("mythicmobs cast|drop|target <player> <line> [amount]");
        }
        return true;
    }
}
