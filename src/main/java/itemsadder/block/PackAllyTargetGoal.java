/*
 * Target goal that sets the mob's target to the entity returned by ew() and can point nearby mobs
 * of the same runtime class at it too. canUse requires a changed ey() value, rejects the
 * universal-anger case and consults the skip predicates. start sets the target, records ey() in
 * lastTargetId and, when ally predicates were given, calls alertNearbyMobs.
 * GoalFactory.addHurtByTargetGoal creates it with mustSee true.
 */
package itemsadder.block;

import java.util.List;

import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.goal.target.TargetGoal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.phys.AABB;

import org.bukkit.event.entity.EntityTargetEvent;
import org.jetbrains.annotations.Nullable;

class PackAllyTargetGoal extends TargetGoal {
    /**
     * Starts at 0 and holds the ey() value seen at the last start(). canUse refuses while ey()
     * still returns that value, so each value triggers the goal once.
     */
    private int lastTargetId;
    /**
     * True whenever an ally array was given, even an empty one. An empty array then alerts every
     * eligible ally, since no predicate can exclude one.
     */
    private final boolean hasAllyPredicates;
    @Nullable
    private final HurtByTargetEntry[] skipPredicates;
    @Nullable
    private final HurtByTargetEntry[] allyPredicates;
    /**
     * These fields hold the same array references as allyPredicates and skipPredicates, so later
     * edits by the caller to those arrays affect this goal.
     */
    final HurtByTargetEntry[] primaryPredicates;
    final HurtByTargetEntry[] secondaryPredicates;

    PackAllyTargetGoal(GoalFactory factory, Mob entity, boolean mustSee, HurtByTargetEntry[] allyPredicates, HurtByTargetEntry[] skipPredicates) {
        super(entity, mustSee);
        this.primaryPredicates = allyPredicates;
        this.secondaryPredicates = skipPredicates;
        this.hasAllyPredicates = this.primaryPredicates != null;
        this.skipPredicates = this.secondaryPredicates;
        this.allyPredicates = this.primaryPredicates;
    }

    public boolean canUse() {
        int currentTargetId = this.mob.ey();
        LivingEntity entityLiving = this.mob.ew();
        if (currentTargetId == this.lastTargetId || entityLiving == null) {
            return false;
        }
        // The goal does not start when ew()'s type is bU and the universal anger game rule is on.
        if (entityLiving.ap() == EntityType.bU && this.a(this.mob).P().c(GameRules.RULE_UNIVERSAL_ANGER)) {
            return false;
        }
        // A skip predicate gets (this mob, attacker) as Bukkit entities. One true result blocks
        // the goal, and null entries are ignored.
        if (this.skipPredicates != null) {
            for (HurtByTargetEntry pr : this.skipPredicates) {
                if (pr == null || !pr.test(this.mob.getBukkitLivingEntity(), entityLiving.getBukkitLivingEntity())) continue;
                return false;
            }
        }
        // The combat conditions ignore line of sight and invisibility, so a hidden or invisible
        // attacker can still be targeted.
        return this.canAttack(entityLiving, TargetingConditions.forCombat().ignoreLineOfSight().ignoreInvisibilityTesting());
    }

    public void start() {
        this.mob.setTarget(this.mob.ew(), EntityTargetEvent.TargetReason.TARGET_ATTACKED_ENTITY);
        this.targetMob = this.mob.e();
        this.lastTargetId = this.mob.ey();
        // 300 ticks is 15 seconds at 20 ticks per second.
        this.unseenMemoryTicks = 300;
        if (this.hasAllyPredicates) {
            this.alertNearbyMobs();
        }
        super.start();
    }

    // Makes nearby mobs of the same class target this mob's target, unless an ally predicate excludes them
    private void alertNearbyMobs() {
        double allyRadius = this.getFollowDistance();
        // For example, a follow distance of 16 gives a box 33 blocks wide on x and z and 21 tall,
        // centred on the unit cube at dv().
        AABB searchArea = AABB.unitCubeFromLowerCorner(this.mob.dv()).inflate(allyRadius, 10.0, allyRadius);
        List<net.minecraft.world.entity.Mob> potentialAllies = (List<net.minecraft.world.entity.Mob>) (List) this.mob.ai().getEntitiesOfClass(this.mob.getClass(), searchArea, EntitySelector.NO_SPECTATORS);
        for (net.minecraft.world.entity.Mob otherMob : potentialAllies) {
            // Skips the mob itself, mobs whose e() is non-null, and mobs that are ew() itself. For
            // tamable mobs it also skips candidates whose U_() differs from this mob's; the
            // same-class search means the candidate is also a TamableAnimal.
            if (this.mob == otherMob || otherMob.e() != null || this.mob instanceof TamableAnimal && ((TamableAnimal)this.mob).U_() != ((TamableAnimal)otherMob).U_() || otherMob.is(this.mob.ew())) continue;
            boolean skip = false;
            if (this.allyPredicates != null) {
                // Ally predicates get (this mob, candidate) as Bukkit entities. Any true result
                // excludes that candidate, and null entries are ignored.
                for (HurtByTargetEntry pr : this.allyPredicates) {
                    if (pr == null || !pr.test(this.mob.getBukkitLivingEntity(), otherMob.getBukkitLivingEntity())) continue;
                    skip = true;
                    break;
                }
            }
            if (skip) continue;
            this.setMobTarget(otherMob, this.mob.ew());
        }
    }

    private void setMobTarget(net.minecraft.world.entity.Mob mob, LivingEntity target) {
        mob.setTarget(target, EntityTargetEvent.TargetReason.TARGET_ATTACKED_ENTITY);
    }
}
