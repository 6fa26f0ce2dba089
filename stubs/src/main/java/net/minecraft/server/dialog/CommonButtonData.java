// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.server.dialog;

import java.util.Optional;

import net.minecraft.network.chat.Component;

public record CommonButtonData(Component label, Optional<Component> tooltip, int width) {
}
