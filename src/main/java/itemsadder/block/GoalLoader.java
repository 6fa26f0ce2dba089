/*
 * Builds one goal from its config section, or returns null to skip it.
 */
package itemsadder.block;

import org.jetbrains.annotations.Nullable;

@FunctionalInterface
public interface GoalLoader {
    @Nullable
    AbstractGoal load(String entityId, EntitySettings entity, ConfigSection goal, String action, ConfigFile file);
}
