package itemsadder.block;

import java.util.function.Predicate;

import org.bukkit.entity.EntityType;
import org.bukkit.entity.Mob;
import org.jetbrains.annotations.Nullable;

/**
 * These are version-specific mob behaviour hooks. The implementation is supplied at runtime, and
 * every method acts on the given mob.
 */
public interface MobControl {

    void clearTargets(Mob mob);

    void applyBasic(Mob mob, boolean useFollower, int priority);

    void applyTimed(Mob mob, int priority, int intervalTicks, int durationTicks);

    void applyFiltered(Mob mob, boolean useProtector, int priorityLevel, Predicate targetPredicate);

    void applyChance(Mob mob, int desiredTicks, boolean reverseMode, float selectionChance);

    void applyToggle(Mob mob, boolean useMonitor, int level, boolean mutateFlag);

    /**
     * By default this does nothing, so implementations that do not support it can leave it out.
     * Both matcher arrays may be null.
     */
    default void applyDefault(Mob mob, boolean isPassive, int threatLevel, @Nullable HurtByTargetEntry[] reactors, @Nullable HurtByTargetEntry[] relationshipRules) {}

    void applyBurst(Mob mob, boolean reverseTargeting, int level, EntityType avoidType, float maxRange, float minDistance, boolean pickToAvoid);

    void applyScaledFlag(Mob mob, boolean enableFlag, int priority, double scaleSource, boolean pulse);

    void applyPredicatePulse(Mob mob, boolean activate, int priorityTier, Predicate predicate, double referenceValue, int tickInterval);

    void applyScaledPulse(Mob mob, boolean activate, int level, double value, int interval, float threshold);

    /**
     * The predicate may be null here, unlike in applyFiltered and applyPredicatePulse.
     */
    void applyRangedBurst(Mob mob, boolean avoid, int priority, EntityType type, float range, double min, double max, @Nullable Predicate predicate);

    void applyTimedPull(Mob mob, boolean flag, int level, double threshold, int timeout);

    /**
     * The condition may be null.
     */
    void applyFilteredBurst(Mob mob, boolean trackOthers, int priority, EntityType blockedType, int ticks, boolean allowSecondary, boolean checkVisibility, @Nullable Predicate condition);

    void pauseBasic(Mob mob, boolean includePrimary, int mobSize);

    void resetBasic(Mob mob, boolean isSafe, int weight);

    void stopBasic(Mob mob, boolean attackPlayers, int threatLevel);
}
