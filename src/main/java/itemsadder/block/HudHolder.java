package itemsadder.block;

import dev.lone.itemsadder.PermissionChecks;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;

/**
 * One player's copies of the HUDs. They are drawn side by side in the action bar: each one is
 * shifted to its x position from where the previous one ended, and the line ends shifted back to
 * its start so that the positions count from the middle of the screen.
 */
public class HudHolder {
    public final Player player;
    /**
     * Read by the async timers while the main thread adds to it.
     */
    public final List<ValueHudElement> stats = new CopyOnWriteArrayList<>();
    /**
     * By player stat name.
     */
    public final Map<String, ValueHudElement> statsByName = new ConcurrentHashMap<>();
    /**
     * By HUD namespaced id.
     */
    public final Map<String, ValueHudElement> statsByKey = new ConcurrentHashMap<>();

    int width;
    boolean shown;

    public HudHolder(Player player) {
        this.player = player;
    }

    public void addStat(ValueHudElement stat) {
        this.stats.add(stat);
        this.statsByName.put(stat.getStatName(), stat);
        this.statsByKey.put(stat.getNamespacedID(), stat);
    }

    @Nullable
    public ValueHudElement findStat(String statName) {
        return this.statsByName.get(statName);
    }

    /**
     * A HUD whose offset changes has its cached text dropped.
     */
    public void recalculateOffsets() {
        int cursor = 0;
        for (ValueHudElement stat : this.stats) {
            if (!stat.shouldDisplay()) {
                continue;
            }
            int offset = stat.getInitialOffset() - cursor;
            if (offset != stat.getOffset()) {
                stat.setOffset(offset);
                stat.cachedText = null;
                stat.dirty = true;
            }
            cursor = stat.getInitialOffset() + stat.getWidth();
        }
        this.width = cursor;
    }

    /**
     * Each HUD is active when the player may see it and it applies to the player's world.
     */
    public void refresh() {
        for (ValueHudElement stat : this.stats) {
            stat.setActive(PermissionChecks.canSeeHud(this.player, stat) && stat.appliesToWorld(this.player.getWorld()));
        }
        recalculateOffsets();
        update();
    }

    /**
     * Takes the stored values into the HUDs; a CUSTOM HUD uses its value as a pixel shift.
     */
    public void tickAll() {
        for (ValueHudElement stat : this.stats) {
            stat.setValue((int) stat.getCurrentValue());
        }
    }

    /**
     * Sends the action bar with every HUD shown. The marker tells the action bar listener that
     * the message is the HUD's own.
     */
    public void update() {
        recalculateOffsets();
        StringBuilder sb = new StringBuilder();
        for (ValueHudElement stat : this.stats) {
            if (stat.shouldDisplay()) {
                sb.append(stat.getText());
            }
        }
        // With nothing left to show, the marker alone is sent once to replace the last HUD line.
        if (sb.isEmpty() && !this.shown) {
            return;
        }
        this.shown = !sb.isEmpty();
        String text = (String) OffsetCharacters.blockedMarkers.get(1) + sb + OffsetCharacters.applyOffset("", -this.width);
        if (ItemsAdderSettings.forcedHudColorValue != null) {
            MessageFacade.sendComponent(this.player, MessageFacade.styledLiteral(text, ItemsAdderSettings.forcedHudColorValue));
        } else {
            MessageFacade.sendActionBar(this.player, text);
        }
    }

    public void hideAll() {
        this.shown = false;
        MessageFacade.clearActionBar(this.player);
    }
}
