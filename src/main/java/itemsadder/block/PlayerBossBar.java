/*
 * Wraps a single Bukkit boss bar bound to one player; it starts hidden and is toggled by show and
 * hide. show stamps the time it was made visible, which hideLater reads so that a bar shown again
 * within the delay stays up.
 */
package itemsadder.block;

import org.bukkit.Bukkit;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;

public class PlayerBossBar {
    final Player player;
    final BossBar bar;
    long lastShownTime;

    public PlayerBossBar(Player player, String title, BarColor color, BarStyle style) {
        this.player = player;
        bar = Bukkit.createBossBar(title, color, style);
        bar.addPlayer(player);
        bar.setVisible(false);
    }

    public void show() {
        bar.setVisible(true);
        lastShownTime = System.currentTimeMillis();
    }

    public void hide() {
        bar.setVisible(false);
    }

    public void hideLater() {
        // The check runs 60 ticks after scheduling and hides only if no show happened in the last
        // 2500 ms, so calling show in between keeps the bar visible.
        SchedulerUtils.runSyncLater(()->{
            if(System.currentTimeMillis() - lastShownTime > 2500) // 50 ticks = 2.5 secs
                hide();
        }, 60L); // 3 secs
    }

    public void updateTitle(String title) {
        bar.setTitle(title);
    }

    public void remove() {
        // Only this player is detached from the bar; the wrapper still holds the bar afterwards.
        bar.removePlayer(player);
    }
}
