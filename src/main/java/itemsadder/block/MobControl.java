/*
 * Declares the goal-editing operations that can be applied to a Bukkit Mob: clearing its goals and
 * adding look, teleport, eat, door, attack, movement, avoidance, targeting, float and
 * sun-avoidance goals. Every add method takes the mob and an integer priority, and most also take
 * a replaceVanilla flag, whose handling is left to the implementation. Instances come from
 * MobControlProvider.getApi, which obtains the implementation through NmsProvider.
 */
package itemsadder.block;

import java.util.function.Predicate;

import org.bukkit.entity.EntityType;
import org.bukkit.entity.Mob;
import org.jetbrains.annotations.Nullable;

public interface MobControl {

    void clearGoals(Mob mob);

    void addRandomLookAroundGoal(Mob mob, boolean replaceVanilla, int priority);

    void addRandomTeleportGoal(Mob mob, int priority, int minDelay, int maxDelay);

    void addEatBlockGoal(Mob mob, boolean replaceVanilla, int priority, Predicate blockPredicate);

    void addTeleportOnHitGoal(Mob mob, int priority, boolean checkVisibility, float chance);

    void addOpenDoorGoal(Mob mob, boolean replaceVanilla, int priority, boolean closeDoor);

    /**
     * The only default method: an implementation that does not override it does nothing here, and
     * either entry array may be null.
     */
    default void addHurtByTargetGoal(Mob mob, boolean replaceVanilla, int priority, @Nullable HurtByTargetEntry[] ignoreDamageFrom, @Nullable HurtByTargetEntry[] alertOthers) {}

    void addLookAtEntityGoal(Mob mob, boolean replaceVanilla, int priority, EntityType entityType, float range, float chance, boolean lookForward);

    void addMeleeAttackGoal(Mob mob, boolean replaceVanilla, int priority, double speedModifier, boolean pauseWhenIdle);

    void addMoveToBlockGoal(Mob mob, boolean replaceVanilla, int priority, Predicate predicate, double speedModifier, int searchRange);

    void addRangedBowAttackGoal(Mob mob, boolean replaceVanilla, int priority, double speedModifier, int attackIntervalMin, float attackRadius);

    /**
     * The predicate may be null here, unlike in addEatBlockGoal and addMoveToBlockGoal.
     */
    void addAvoidEntityGoal(Mob mob, boolean replaceVanilla, int priority, EntityType entityType, float maxDistance, double walkSpeedModifier, double sprintSpeedModifier, @Nullable Predicate predicate);

    void addRandomStrollGoal(Mob mob, boolean replaceVanilla, int priority, double speedModifier, int interval);

    /**
     * The predicate may be null.
     */
    void addAttackTargetGoal(Mob mob, boolean replaceVanilla, int priority, EntityType entityType, int interval, boolean checkVisibility, boolean checkCanNavigate, @Nullable Predicate predicate);

    void addFloatGoal(Mob mob, boolean replaceVanilla, int priority);

    void addBreakDoorGoal(Mob mob, boolean replaceVanilla, int priority);

    void addRestrictSunGoal(Mob mob, boolean replaceVanilla, int priority);
}
