/*
 * Makes the mob retaliate against the entity from er() whenever et() changes, unless an avoid
 * filter vetoes that attacker, and then recruits nearby mobs of the same runtime class that no
 * ally filter excludes. canUse compares et() with lastHurtTimestamp. start sets the target, stores
 * the new et() value so the same value cannot trigger again, and runs alertAllies when an allies
 * array was given. Filters are HurtByTargetEntry tests on Bukkit entities, and null arrays or null
 * entries are skipped.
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

class AllyTargetGoal extends TargetGoal {
    /**
     * Last et() value the goal acted on. It starts at 0, so canUse can pass as soon as et()
     * differs from it, and start overwrites it so that one value triggers the goal only once.
     */
    private int lastHurtTimestamp;
    /**
     * True whenever an allies array was passed, even an empty one, which makes start call
     * alertAllies.
     */
    private final boolean hasAllyFilters;
    private final @Nullable HurtByTargetEntry[] avoidFilters;
    private final @Nullable HurtByTargetEntry[] allyFilters;
    /**
     * The arrays exactly as given to the constructor; the two nullable fields above refer to the
     * same arrays.
     */
    final HurtByTargetEntry[] allyFilterArray;
    final HurtByTargetEntry[] avoidFilterArray;

    /**
     * allies feeds alertAllies and ignoredAttackers feeds the veto in canUse; either may be null.
     * mustSee goes to TargetGoal.
     */
    AllyTargetGoal(MobGoalInjector injector, Mob mob, boolean mustSee, HurtByTargetEntry[] allies, HurtByTargetEntry[] ignoredAttackers) {
        super(mob, mustSee);
        this.allyFilterArray = allies;
        this.avoidFilterArray = ignoredAttackers;
        this.hasAllyFilters = this.allyFilterArray != null;
        this.avoidFilters = this.avoidFilterArray;
        this.allyFilters = this.allyFilterArray;
    }

    @Override
    public boolean canUse() {
        int hurtTimestamp = this.mob.et();
        LivingEntity attacker = this.mob.er();
        // Proceeds only when et() has moved since start last stored it and er() is non-null.
        if (hurtTimestamp != this.lastHurtTimestamp && attacker != null) {
            // Refuses when the attacker's an() equals EntityType.bT and the universal-anger game
            // rule is on in the level returned by a(mob).
            if (attacker.an() == EntityType.bT && a(mob).O().c(GameRules.RULE_UNIVERSAL_ANGER)) {
                return false;
            } else {
                // The first avoid filter returning true for (this mob, attacker) vetoes the goal;
                // a null array or a null entry vetoes nothing.
                if (this.avoidFilters != null) {
                    for (@Nullable HurtByTargetEntry filter : this.avoidFilters) {
                        if (filter != null) {
                            if (filter.test(mob.getBukkitLivingEntity(), attacker.getBukkitLivingEntity())) {
                                return false;
                            }
                        }
                    }
                }


                // Final decision comes from TargetGoal.canAttack with combat conditions that skip
                // both the line-of-sight and the invisibility tests.
                return this.canAttack(attacker, TargetingConditions.forCombat().ignoreLineOfSight().ignoreInvisibilityTesting());
            }
        } else {
            return false;
        }
    }

    @Override
    public void start() {
        this.mob.setTarget(this.mob.er(), EntityTargetEvent.TargetReason.TARGET_ATTACKED_ENTITY);
        // targetMob is read back from e() after setTarget has run.
        this.targetMob = this.mob.e();
        // From here on canUse returns false until et() changes again.
        this.lastHurtTimestamp = this.mob.et();
        // Gives TargetGoal 300 ticks of memory for a target it cannot see.
        this.unseenMemoryTicks = 300;
        if (this.hasAllyFilters) {
            this.alertAllies();
        }

        super.start();
    }

    private void alertAllies() {
        double followDistance = this.getFollowDistance();
        // Unit cube at dt(), grown by the follow distance horizontally and by 10 vertically. For
        // example, a follow distance of 16 gives a box of 33 x 21 x 33 blocks.
        AABB searchBox = AABB.unitCubeFromLowerCorner(this.mob.dt()).inflate(followDistance, 10.0, followDistance);
        // Collects spectator-free instances of this mob's runtime class, so other kinds of mob are
        // never alerted.
        List<? extends Mob> nearbyMobs = this.mob.dV().getEntitiesOfClass(this.mob.getClass(), searchBox, EntitySelector.NO_SPECTATORS);

        for (Mob other : nearbyMobs) {
            // Skips this mob itself, any mob whose e() is already set, any mob with a different
            // owner when this mob is tamable, and any mob that isAlliedTo the attacker.
            if (this.mob != other && other.e() == null && (!(this.mob instanceof TamableAnimal) || ((TamableAnimal) this.mob).getOwner() == ((TamableAnimal) other).getOwner()) && !other.isAlliedTo(this.mob.er())) {
                boolean filtered = false;
                if (allyFilters != null) {
                    for (@Nullable HurtByTargetEntry filter : allyFilters) {
                        if (filter != null) {
                            // A matching ally filter excludes only this one mob; the outer loop
                            // goes on with the next one.
                            if (filter.test(mob.getBukkitLivingEntity(), other.getBukkitLivingEntity())) {
                                filtered = true;
                                break;
                            }
                        }
                    }
                }
                if (!filtered)
                    this.setTargetOf(other, this.mob.er());
            }
        }
    }

    private void setTargetOf(Mob ally, LivingEntity target) {
        ally.setTarget(target, EntityTargetEvent.TargetReason.TARGET_ATTACKED_ENTITY);
    }

}
