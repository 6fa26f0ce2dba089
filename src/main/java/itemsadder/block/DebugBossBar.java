/*
 * Keeps a single boss bar whose title reports packet and renderer counts to whichever players are
 * added as viewers. The instance is created lazily by getInstance, and only while the plugin is
 * enabled does it build its two TickRateCounter objects, schedule a title refresh every 10 ticks
 * and register a PacketCounterAdapter that counts incoming movement packets into moveCounter.
 */
package itemsadder.block;

import com.comphenix.protocol.PacketType;

import dev.lone.itemsadder.Main;

import org.bukkit.Bukkit;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;

@Deprecated
public class DebugBossBar {
    /**
     * Lazily filled by getInstance; there is no reset, so the first instance is kept for the rest
     * of the run.
     */
    private static DebugBossBar instance;
    public BossBar bossBar = Bukkit.createBossBar("", BarColor.WHITE, BarStyle.SOLID);
    public TickRateCounter animCounter;
    public TickRateCounter moveCounter;

    public static DebugBossBar getInstance() {
        if (instance == null) {
            instance = new DebugBossBar();
        }
        return instance;
    }

    /**
     * If the plugin is not enabled, the constructor returns before anything is built, so both
     * counters stay null and no timer or packet listener is registered.
     */
    DebugBossBar() {
        if (!Main.getInstance().isEnabled()) return;
        animCounter = new TickRateCounter();
        moveCounter = new TickRateCounter();

        Bukkit.getScheduler().runTaskTimer(Main.getInstance(), this::updateTitle, 10, 10);
        PacketManager.addListener(new PacketCounterAdapter(this, Main.getInstance(),
                PacketType.Play.Client.POSITION_LOOK,
                PacketType.Play.Client.LOOK,
                PacketType.Play.Client.POSITION
        ));
    }

    public void addViewer(Player player) {
        bossBar.addPlayer(player);
    }

    public void removeViewer(Player player) {
        bossBar.removePlayer(player);
    }

    public void clearViewers() {
        bossBar.removeAll();
    }

    /**
     * Reads perSecond, which TickRateCounter recomputes once per second, so the number shown can
     * lag by up to a second.
     */
    public void updateTitle() {
        bossBar.setTitle("AnimPackets/s: " + animCounter.perSecond + " | Mobs: " + EntityManager.getInstance().getRendererCount());
    }
}
