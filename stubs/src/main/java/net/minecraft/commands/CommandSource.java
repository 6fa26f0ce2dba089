// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
// The versions name the accept flags differently (x_, y_, z_, c, U_ are the obfuscated callers'
// names), so each has a default and an implementation keeps the ones its version uses.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

public interface CommandSource {
    CommandSource NULL = new CommandSource() {
    };

    default void sendSystemMessage(Component component) { }

    default boolean acceptsSuccess() { return false; }
    default boolean acceptsFailure() { return false; }
    default boolean shouldInformAdmins() { return false; }
    default boolean alwaysAccepts() { return false; }
    default boolean U_() { return shouldInformAdmins(); }
    default boolean x_() { return acceptsSuccess(); }
    default boolean y_() { return acceptsFailure(); }
    default boolean z_() { return shouldInformAdmins(); }
    default boolean c() { return alwaysAccepts(); }

    default org.bukkit.command.CommandSender getBukkitSender(CommandSourceStack stack) { return null; }
}
