// Stand-in for the game server implementation (1.21.8): a command sender that acts for another, with its game-side source.
package org.bukkit.craftbukkit.v1_21_R5.command;

import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.minecraft.commands.CommandSourceStack;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;

/** Runs as the callee with the caller's permissions; messages go to the caller. */
public class ProxiedNativeCommandSender implements CommandSender {
    private final CommandSourceStack orig;
    private final CommandSender caller;
    private final CommandSender callee;

    public ProxiedNativeCommandSender(CommandSourceStack orig, CommandSender caller, CommandSender callee) {
        this.orig = orig;
        this.caller = caller;
        this.callee = callee;
    }

    public CommandSourceStack getHandle() {
        return orig;
    }

    @Override
    public void sendMessage(String message) {
        caller.sendMessage(message);
    }

    @Override
    public void sendMessage(String... messages) {
        caller.sendMessage(messages);
    }

    @Override
    public void sendMessage(UUID sender, String message) {
        caller.sendMessage(sender, message);
    }

    @Override
    public void sendMessage(Component message) {
        caller.sendMessage(message);
    }

    @Override
    public Server getServer() {
        return callee.getServer();
    }

    @Override
    public String getName() {
        return callee.getName();
    }

    @Override
    public Spigot spigot() {
        return caller.spigot();
    }

    @Override
    public boolean hasPermission(String name) {
        return caller.hasPermission(name);
    }

    @Override
    public boolean isOp() {
        return caller.isOp();
    }

    @Override
    public void setOp(boolean value) {
        caller.setOp(value);
    }
}
