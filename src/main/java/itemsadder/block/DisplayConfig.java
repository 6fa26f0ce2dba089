/*
 * Holds how an item's display appears: its mode, plus either a HUD name and progress value or a
 * boss bar color and style.
 */
package itemsadder.block;

import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.jetbrains.annotations.Nullable;

public class DisplayConfig {

    public final DisplayMode mode;
    @Nullable public final String hudName;
    @Nullable public final Float progress;

    private BarColor barColor;
    private BarStyle barStyle;

    public DisplayConfig(DisplayMode mode, @Nullable String hudName, @Nullable Float progress) {
        this.mode = mode;
        this.hudName = hudName;
        this.progress = progress;
    }

    public DisplayConfig(DisplayMode mode) {
        this(mode, (String) null, (Float) null);
    }

    /**
     * In the boss bar form, hudName and progress stay null; the other constructors leave color and
     * style null.
     */
    public DisplayConfig(DisplayMode mode, BarColor barColor, BarStyle barStyle) {
        this.mode = mode;
        this.barColor = barColor;
        this.barStyle = barStyle;
        this.hudName = null;
        this.progress = null;
    }

    public BarColor getBarColor() {
        return barColor;
    }

    public BarStyle getBarStyle() {
        return barStyle;
    }
}
