// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.network.chat;

import java.net.URI;

public interface ClickEvent {
    record OpenUrl(URI uri) implements ClickEvent {
    }
}
