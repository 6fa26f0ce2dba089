package itemsadder.block;

import org.bukkit.Material;

/**
 * A custom bow: its arrows may glow, burn and deal a fixed damage (-1 keeps the vanilla damage).
 */
public class BowItem extends CustomItem {
    /** Arrow damage, -1 when not set. */
    public final double arrowDamage;
    /** Arrows are set on fire. */
    public final boolean fireArrows;
    /** Arrows glow. */
    public final boolean glowArrows;

    public BowItem(ConfigFile configFile, String namespace, String id, Material material, boolean glowArrows, boolean fireArrows, double arrowDamage) {
        super(configFile, namespace, id, material);
        this.glowArrows = glowArrows;
        this.fireArrows = fireArrows;
        this.arrowDamage = arrowDamage;
    }
}
