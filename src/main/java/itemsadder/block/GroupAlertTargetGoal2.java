/*
 * Lets a mob retaliate against the entity returned by mob.ew() and, when ally filters are
 * supplied, pulls nearby mobs of the same class onto that entity too. canUse fires only when
 * mob.ey() differs from the value recorded at the last start, then applies the attack-filter
 * vetoes and a combat check. start sets the target, records the new ey() value, and only then
 * alerts allies, so each change of ey() triggers at most one alert round.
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

class GroupAlertTargetGoal2 extends TargetGoal
{
    /**
     * Starts at 0 and is updated only in start; canUse compares mob.ey() against it so an
     * unchanged value never re-triggers the goal.
     */
    private int lastTargetId;
    final HurtByTargetEntry[] allyFilters;
    final HurtByTargetEntry[] attackFilters;

    /**
     * A null ally array disables alerting entirely, while an empty array still alerts every
     * candidate, because the filter loop then finds nothing to exclude.
     */
    private final boolean hasAllyFilters;
    @Nullable
    private final HurtByTargetEntry[] attackFiltersCopy;
    @Nullable
    private final HurtByTargetEntry[] allyFiltersCopy;

    GroupAlertTargetGoal2(GoalRegistry registry, Mob mob, boolean mustSee, @Nullable HurtByTargetEntry[] allyFilters, @Nullable HurtByTargetEntry[] attackFilters)
    {
        super(mob, mustSee);
        this.allyFilters = allyFilters;
        this.attackFilters = attackFilters;
        hasAllyFilters = this.allyFilters != null;
        attackFiltersCopy = this.attackFilters;
        allyFiltersCopy = this.allyFilters;
    }

    @Override
    public boolean canUse()
    {
        int i = this.mob.ey();
        LivingEntity livingEntity = this.mob.ew();
        if (i != this.lastTargetId && livingEntity != null)
        {
            // Refuses when livingEntity's type, from ap(), is EntityType.bU while the
            // universal-anger game rule is on.
            if (livingEntity.ap() == EntityType.bU && this.a(this.mob).P().c(GameRules.RULE_UNIVERSAL_ANGER))
            {
                return false;
            }
            // Attack filters act as vetoes: any non-null entry returning true for this mob and
            // livingEntity blocks the goal; null entries are skipped.
            if (attackFiltersCopy != null)
            {
                for (@Nullable HurtByTargetEntry filter : this.attackFiltersCopy)
                {
                    if (filter == null) continue;
                    if (filter.test(this.mob.getBukkitLivingEntity(), livingEntity.getBukkitLivingEntity()))
                    {
                        return false;
                    }
                }
            }
            // Line of sight and invisibility are ignored here, so the goal can start against an
            // unseen entity even though it was built with mustSee true.
            return this.canAttack(livingEntity, TargetingConditions.forCombat().ignoreLineOfSight().ignoreInvisibilityTesting());
        }
        return false;
    }

    @Override
    public void start()
    {
        this.mob.setTarget(this.mob.ew(), EntityTargetEvent.TargetReason.TARGET_ATTACKED_ENTITY);
        this.targetMob = this.mob.e();
        this.lastTargetId = this.mob.ey();
        // 300 ticks is 15 seconds at the standard 20 ticks per second.
        this.unseenMemoryTicks = 300;
        if (hasAllyFilters)
        {
            this.alertAllies();
        }
        super.start();
    }

    // Makes nearby mobs of the same class target the attacker too, unless a filter excludes them.
    private void alertAllies()
    {
        double followDistance = this.getFollowDistance();
        // With a followDistance of 16 the box is 33 blocks wide, 21 tall and 33 deep: the unit
        // cube plus 16 on each horizontal side and 10 above and below.
        AABB searchBox = AABB.unitCubeFromLowerCorner(this.mob.dv()).inflate(followDistance, 10.0, followDistance);
        List<Mob> list = (List<Mob>) (List) this.mob.ai().getEntitiesOfClass(this.mob.getClass(), searchBox, EntitySelector.NO_SPECTATORS);
        for (Mob mob : list)
        {
            // The ally's cast to TamableAnimal holds because every candidate was found by this
            // mob's own runtime class.
            if (this.mob == mob || mob.e() != null || this.mob instanceof TamableAnimal && ((TamableAnimal)this.mob).U_() != ((TamableAnimal)mob).U_() || mob.is(this.mob.ew()))
                continue;
            boolean alliesFiltered = false;
            if (allyFiltersCopy != null)
            {
                for (@Nullable HurtByTargetEntry filter : allyFiltersCopy)
                {
                    if (filter == null) continue;
                    if (filter.test(this.mob.getBukkitLivingEntity(), mob.getBukkitLivingEntity()))
                    {
                        alliesFiltered = true;
                        break;
                    }
                }
            }
            // An ally matched by any ally filter keeps its current target; all others are pointed
            // at mob.ew().
            if (alliesFiltered) continue;
            this.setAllyTarget(mob, this.mob.ew());
        }
    }

    private void setAllyTarget(Mob mob, LivingEntity livingEntity)
    {
        mob.setTarget(livingEntity, EntityTargetEvent.TargetReason.TARGET_ATTACKED_ENTITY);
    }
}
