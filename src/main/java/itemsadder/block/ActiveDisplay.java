/*
 * Times a display for a custom item and shows or hides it for a player. The start time is set on
 * construction and by resetStartTime, and the duration comes from the item. formatRemaining and
 * secondChanged compare the time left second by second, and setDisplayed picks a HUD stat, a title
 * or a boss bar by the item's display mode.
 */
package itemsadder.block;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;

public class ActiveDisplay {

    public final ValueHudElement hudElement;
    public long startTime;
    public final CustomItem item;
    long durationMillis;
    private boolean visible;
    /**
     * Whole seconds left at the last formatRemaining call. secondChanged compares against it, so
     * it stays 0 until formatRemaining has run.
     */
    private long lastSecond;
    private int callCount;
    public int counter;

    public ActiveDisplay(CustomItem item, ValueHudElement hudElement) {
        this.hudElement = hudElement;
        this.item = item;
        this.durationMillis = item.getDisplayDuration();
        this.visible = true;
        resetStartTime();
    }

    public long getElapsedMillis() {
        return System.currentTimeMillis() - startTime;
    }

    public boolean isExpired() {
        return getElapsedMillis() >= durationMillis;
    }

    public String formatRemaining() {
        // With a 90000 ms duration and 15500 ms elapsed, 74500 ms remain, so lastSecond becomes 74
        // and the text is 01:14.
        lastSecond = TimeUnit.MILLISECONDS.toSeconds(durationMillis - getElapsedMillis());
        // The remaining time is a duration, so it is formatted without the server's time zone offset
        SimpleDateFormat format = new SimpleDateFormat("mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(durationMillis - getElapsedMillis()));
    }

    public boolean secondChanged() {
        return TimeUnit.MILLISECONDS.toSeconds(durationMillis - getElapsedMillis()) != lastSecond;
    }

    public boolean isFirstCall() {
        // Returns true only on the first call, because the count rises on every call.
        return callCount++ == 0;
    }

    public void updateProgress(float percent, Player player) {
        hudElement.clampAndSetValue(percent);
        ItemRegistry.getInstance().entityManager.updateStats(player);
    }

    public void resetStartTime() {
        startTime = System.currentTimeMillis();
    }

    public void setDisplayed(boolean displayed, Player player) {
        // Visibility is recorded before any early return, so isVisible reflects the request even
        // when nothing on screen changes.
        visible = displayed;

        if (displayed && isExpired()) {
            return;
        }

        if (item.getDisplayMode() == DisplayMode.HUD) {
            ValueHudElement hud = ItemRegistry.getInstance().entityManager.getStat(player, item.getDisplayConfig().hudName);
            if (hud == null) {
                return;
            }
            if (displayed && hud.getCurrentValue() == 0) {
                return;
            }
            hud.setVisible(displayed);
            ItemRegistry.getInstance().entityManager.updateStats(player);
        } else if (item.getDisplayMode() == DisplayMode.TITLE) {
            if (!displayed) {
                // Hiding clears the title by sending a blank one with zero fade and stay times;
                // showing sends nothing here.
                player.sendTitle(" ", " ", 0, 0, 0);
            }
        } else {
            // Any mode other than HUD or TITLE, including HIDDEN and VANILLA, lands here and acts
            // on the player's boss bar, if there is one.
            BossBar bar = ItemRegistry.getInstance().itemEventListener.cooldowns.bossBarsByPlayer.get(player);
            if (bar != null) {
                if (displayed && bar.getProgress() == 0) {
                    return;
                }
                if (displayed) {
                    bar.show();
                } else {
                    // The bar is removed from the map before it is hidden, so a later show finds
                    // no bar for this player.
                    ItemRegistry.getInstance().itemEventListener.cooldowns.bossBarsByPlayer.remove(player);
                    bar.hide();
                }
            }
        }
    }

    public boolean isVisible() {
        return visible;
    }

    public void incrementCounter() {
        counter++;
    }

    public void resetCounter() {
        counter = 0;
    }
}
