package itemsadder.block;

import java.util.List;

import org.bukkit.potion.PotionEffect;

/**
 * apply_status_effects: the potion effects and the probability (0-1) that they apply.
 */
public class ListFloatValue extends ConfigValue {
    public final List<PotionEffect> entries;
    public final float probability;

    public ListFloatValue(List<PotionEffect> entries, float probability) {
        this.entries = entries;
        this.probability = probability;
    }
}
