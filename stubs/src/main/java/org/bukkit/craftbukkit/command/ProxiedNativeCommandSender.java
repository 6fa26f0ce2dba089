// Stand-in for the game server's implementation classes of an older server version (org.bukkit.craftbukkit): only what the plug-in calls; only compiled, never run.
package org.bukkit.craftbukkit.command;

public class ProxiedNativeCommandSender extends org.bukkit.craftbukkit.v1_21_R5.command.ProxiedNativeCommandSender {
    public ProxiedNativeCommandSender(net.minecraft.commands.CommandSourceStack orig, org.bukkit.command.CommandSender caller, org.bukkit.command.CommandSender callee) {
        super(orig, caller, callee);
    }

    public void sendMessage(java.util.UUID sender, String... messages) {
        for (String message : messages) sendMessage(message);
    }
}
