/*
 * A predicate over a pair of living entities: the entity itself and a candidate target.
 */
package itemsadder.block;

import org.bukkit.entity.LivingEntity;

public interface TargetSelector {

    boolean test(LivingEntity self, LivingEntity target);
}
