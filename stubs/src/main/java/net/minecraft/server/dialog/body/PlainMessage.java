// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.server.dialog.body;

import net.minecraft.network.chat.Component;

public record PlainMessage(Component contents, int width) implements DialogBody {
}
