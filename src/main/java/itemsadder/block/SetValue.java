package itemsadder.block;

import java.util.Set;

import org.bukkit.potion.PotionEffectType;

/**
 * remove_status_effects: the effect types removed.
 */
public class SetValue extends ConfigValue {
    public final Set<PotionEffectType> keys;

    public SetValue(Set<PotionEffectType> keys) {
        this.keys = keys;
    }
}
