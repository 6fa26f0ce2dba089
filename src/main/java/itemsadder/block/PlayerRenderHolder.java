package itemsadder.block;

import java.util.concurrent.atomic.AtomicBoolean;

import org.bukkit.entity.Player;

/**
 * A player's emote or skin renderer while it plays: the model that draws the player, and whether
 * the session has started or been cancelled.
 */
public class PlayerRenderHolder {
    public final Player player;
    public final ModeledEntity renderer;
    public final boolean emote;
    public final AtomicBoolean started = new AtomicBoolean();
    public final AtomicBoolean cancelled = new AtomicBoolean();

    public PlayerRenderHolder(Player player, ModeledEntity renderer, boolean emote) {
        this.player = player;
        this.renderer = renderer;
        this.emote = emote;
    }

    /**
     * Starts the session once; a cancelled session does not start.
     */
    public void start() {
        if (!cancelled.get()) {
            started.set(true);
        }
    }

    public void cancel() {
        cancelled.set(true);
        started.set(false);
    }
}
