/*
 * Retaliation goal that can start once the value from eq() differs from the one stored at the last
 * start and ep() names an attacker, unless an exclusion filter vetoes it or canAttack fails.
 * Starting targets the attacker and records that value so the same hit cannot trigger it again.
 * When alert filters were given, it also sets the attacker as target of nearby mobs of this mob's
 * class. Alert filters pick neighbours to leave out, so an empty array alerts every eligible
 * neighbour and null alerts none.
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

class GroupAlertTargetGoal extends TargetGoal {
    private int lastHurtById;
    private final boolean hasAlertFilters;
    @Nullable
    private final HurtByTargetEntry[] activeExclusions;
    @Nullable
    private final HurtByTargetEntry[] activeAlerts;
    final HurtByTargetEntry[] alertFilters;
    final HurtByTargetEntry[] exclusionFilters;

    GroupAlertTargetGoal(MobAiRegistry registry, Mob mob, boolean mustSee, HurtByTargetEntry[] alertFilters, HurtByTargetEntry[] exclusionFilters) {
        this.alertFilters = alertFilters;
        this.exclusionFilters = exclusionFilters;
        super(mob, mustSee);
        this.hasAlertFilters = this.alertFilters != null;
        this.activeExclusions = this.exclusionFilters;
        this.activeAlerts = this.alertFilters;
    }

    public boolean canUse() {
        int hurtTimestamp = this.mob.eq();
        LivingEntity entity = this.mob.ep();
        if (hurtTimestamp != this.lastHurtById && entity != null) {
            // An attacker whose aq() is EntityType.bR is ignored while the universal-anger game
            // rule is on.
            if (entity.aq() == EntityType.bR && a(this.mob).O().getBoolean(GameRules.RULE_UNIVERSAL_ANGER)) {
                return false;
            }
            if (this.activeExclusions != null) {
                // Each non-null filter gets this mob and the attacker as Bukkit entities; the
                // first match cancels retaliation, and null entries are skipped.
                for (@Nullable HurtByTargetEntry filter : this.activeExclusions) {
                    if (filter != null && filter.test(this.mob.getBukkitLivingEntity(), entity.getBukkitLivingEntity())) {
                        return false;
                    }
                }
            }
            // Line-of-sight and invisibility checks are turned off, so an unseen or invisible
            // attacker can still be chosen.
            return canAttack(entity, TargetingConditions.forCombat().ignoreLineOfSight().ignoreInvisibilityTesting());
        }
        return false;
    }

    public void start() {
        this.mob.setTarget(this.mob.ep(), EntityTargetEvent.TargetReason.TARGET_ATTACKED_ENTITY, true);
        this.targetMob = this.mob.O_();
        // Without storing this, canUse would keep seeing a changed value and restart the goal on
        // every check after a single hit.
        this.lastHurtById = this.mob.eq();
        // 300 ticks, about 15 seconds at 20 ticks per second, during which the target is kept
        // while out of sight.
        this.unseenMemoryTicks = 300;
        if (this.hasAlertFilters) {
            alertNearbyMobs();
        }
        super.start();
    }

    // Sets the attacker as target of nearby mobs of the same class, skipping those matched by a filter
    private void alertNearbyMobs() {
        double followDistance = getFollowDistance();
        // A unit cube at the mob's dt() position, grown by the follow distance sideways and 10
        // blocks up and down; a follow distance of 16 gives a 33 by 21 by 33 box.
        AABB aabb = AABB.unitCubeFromLowerCorner(this.mob.dt()).inflate(followDistance, 10.0, followDistance);
        for (Mob mob : (List<Mob>)(List)this.mob.dV().getEntitiesOfClass(this.mob.getClass(), aabb, EntitySelector.NO_SPECTATORS)) {
            // A candidate must be another mob with no O_() target, share ag_() with this mob when
            // it is tamable, and not be allied to the attacker; the cast holds because candidates
            // are of this mob's class.
            if (this.mob != mob && mob.O_() == null && (!(this.mob instanceof TamableAnimal) || ((TamableAnimal)this.mob).ag_() == ((TamableAnimal)mob).ag_()) && !mob.isAlliedTo(this.mob.ep())) {
                int i = 0;
                if (this.activeAlerts != null) {
                    for (@Nullable HurtByTargetEntry filter : this.activeAlerts) {
                        if (filter != null && filter.test(this.mob.getBukkitLivingEntity(), mob.getBukkitLivingEntity())) {
                            i = 1;
                            break;
                        }
                    }
                }
                if (i == 0) {
                    alertMob(mob, this.mob.ep());
                }
            }
        }
    }

    private void alertMob(Mob mob, LivingEntity entity) {
        mob.setTarget(entity, EntityTargetEvent.TargetReason.TARGET_ATTACKED_ENTITY, true);
    }
}
