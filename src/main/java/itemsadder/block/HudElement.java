/*
 * Base for one HUD piece shown to one player. It holds the horizontal offset, an optional integer
 * value, visibility flags and the worlds it applies to, and leaves width and text to subclasses.
 * Any change that affects drawing goes through refresh. refresh marks the element dirty, drops the
 * cached text and asks the holder, when there is one, to recalculate offsets. shouldDisplay
 * combines the active and visible flags with the player's game mode, remaining air and vehicle
 * state.
 */
package itemsadder.block;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;

public abstract class HudElement extends NamespacedId {

    /**
     * Raw world patterns as configured. The constructor resolves them once into the enabled and
     * disabled world lists.
     */
    public final List<String> worlds;

    int offset;
    /**
     * Offset as first configured, kept unchanged while setOffset changes the live one.
     */
    int initialOffset;

    @Nullable
    Integer value;

    @Getter
    boolean visible;
    public boolean visibleOnLoad;

    @Getter
    @Setter
    boolean active;

    @Getter
    final boolean showAuto;
    @Getter
    final boolean showCreative;
    @Getter
    final boolean showUnderwater;
    @Getter
    final boolean showRiding;

    /**
     * True when the patterns contain "*" or are empty. In that case both world lists stay null,
     * and appliesToWorld returns before reading them.
     */
    private final boolean allWorlds;
    private List enabledWorlds;
    private List disabledWorlds;

    String cachedText;

    @Nullable
    HudHolder holder;

    /**
     * Value before the latest change. It stays 0 until setValue replaces a non-null value.
     */
    int previousValue;

    @Getter
    boolean dirty = true;

    public HudElement(HudHolder holder, String namespace, String id, int offset, boolean showAuto, boolean showCreative, boolean showUnderwater, boolean showRiding, List<String> worlds) {
        super(namespace, id);
        this.holder = holder;
        this.offset = offset;
        this.showAuto = showAuto;
        this.showCreative = showCreative;
        this.showUnderwater = showUnderwater;
        this.showRiding = showRiding;
        this.initialOffset = offset;
        this.worlds = worlds;
        this.allWorlds = worlds.contains("*") || worlds.isEmpty();
        if (!this.allWorlds) {
            this.enabledWorlds = new ArrayList();
            this.disabledWorlds = new ArrayList();
            // a leading "!" excludes the world, a trailing "*" matches world names by prefix
            for (World world : Bukkit.getWorlds()) {
                for (String worldPattern : worlds) {
                    if (worldPattern.endsWith("*")) {
                        String substring = worldPattern.substring(0, worldPattern.length() - 1);
                        if (substring.startsWith("!")) {
                            if (world.getName().startsWith(substring.substring(1))) {
                                this.disabledWorlds.add(world);
                            }
                        } else if (world.getName().startsWith(substring)) {
                            this.enabledWorlds.add(world);
                        }
                    } else if (worldPattern.startsWith("!")) {
                        if (world.getName().equals(worldPattern.substring(1))) {
                            this.disabledWorlds.add(world);
                        }
                    } else if (world.getName().equals(worldPattern)) {
                        this.enabledWorlds.add(world);
                    }
                }
            }
        }
        // The auto flag decides the starting visibility. Since visible starts false, a true value
        // runs setVisible's refresh.
        this.visibleOnLoad = showAuto;
        setVisible(this.visibleOnLoad);
    }

    @Deprecated
    public abstract HudElement copy(HudHolder hudHolder);

    public boolean appliesToWorld(World world) {
        if (this.allWorlds) {
            return true;
        }
        // Disabled is checked before enabled, so a world in both lists is excluded.
        if (this.disabledWorlds.contains(world)) {
            return false;
        }
        if (this.enabledWorlds.contains(world)) {
            return true;
        }
        // With only "!" patterns, every world not excluded is shown. For example, ["!lobby"] shows
        // the element in every world except lobby, including worlds loaded later.
        if (this.enabledWorlds.isEmpty()) {
            if (!this.disabledWorlds.contains(world)) {
                return true;
            }
            return false;
        }
        // When some enabled patterns exist, a world matching none of them is excluded.
        return false;
    }

    public void setVisible(boolean visible) {
        // Skipping an equal value avoids a needless refresh and offset recalculation.
        if (this.visible == visible) {
            return;
        }

        this.visible = visible;
        if (visible) {
            // Once made visible, visibleOnLoad stays true even if the element is hidden later.
            this.visibleOnLoad = true;
        }

        refresh();
    }

    /**
     * Only stores the offset. The cached text keeps the old offset until the next refresh.
     */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getInitialOffset() {
        return this.initialOffset;
    }

    public int getOffset() {
        return this.offset;
    }

    public abstract int getWidth();

    public abstract String getText();

    public boolean shouldDisplay() {
        if (!this.active) {
            return false;
        }
        if (!this.visible) {
            return false;
        }
        // Elements without a holder, such as the templates the loader builds, are never displayed.
        if (this.holder == null) {
            return false;
        }
        Player player = this.holder.player;
        // Spectators never see the element. Creative mode, remaining air below the maximum, and
        // riding a vehicle each hide it unless the matching show flag is set.
        return player.getGameMode() != GameMode.SPECTATOR && (this.showCreative || player.getGameMode() != GameMode.CREATIVE) && ((this.showUnderwater || player.getRemainingAir() >= player.getMaximumAir()) && (this.showRiding || !player.isInsideVehicle()));
    }

    public void setValue(int value) {
        // The first call has no previous value to record.
        if (this.value != null) {
            // Comparing an Integer with an int unboxes it, so equal numbers match.
            if (this.value == value) {
                return;
            }
            this.previousValue = this.value;
        }

        this.value = value;
        refresh();
    }

    public void refresh() {
        if (this.holder != null) {
            this.holder.recalculateOffsets();
        }
        this.dirty = true;
        this.cachedText = null;
    }
}
