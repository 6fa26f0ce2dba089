// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.world.item;

public record JukeboxPlayable(EitherHolder<?> song, boolean showInTooltip) {
    public JukeboxPlayable(EitherHolder<?> song) {
        this(song, true);
    }
}
