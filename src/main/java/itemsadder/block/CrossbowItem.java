package itemsadder.block;

import org.bukkit.Material;

/**
 * A custom crossbow: a bow that may also shoot three projectiles at once or fireworks.
 */
public class CrossbowItem extends BowItem {
    /** Loaded with three projectiles (multishot). */
    public final boolean glowing;
    /** Loaded with firework rockets. */
    public final boolean unbreakable;

    public CrossbowItem(ConfigFile configFile, String namespace, String id, Material material, boolean glowArrows, boolean fireArrows, double arrowDamage, boolean multishot, boolean firework) {
        super(configFile, namespace, id, material, glowArrows, fireArrows, arrowDamage);
        this.glowing = multishot;
        this.unbreakable = firework;
    }
}
