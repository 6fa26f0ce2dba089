/*
 * A retaliation target goal: when eq() on the mob yields a new value and ep() gives an entity, the
 * mob targets that entity, and with the given chance first tries a random teleport. start() sets
 * the target with reason TARGET_ATTACKED_ENTITY and keeps it remembered for up to 300 unseen
 * ticks.
 */
package itemsadder.block;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.target.TargetGoal;
import net.minecraft.world.level.GameRules;

import org.bukkit.event.entity.EntityTargetEvent;

class ProvokedTargetGoal extends TargetGoal {
    private int lastHurtTimestamp;
    final float chance;

    ProvokedTargetGoal(MobAiRegistry mobAiRegistry, Mob mob, boolean mustSee, float chance) {
        super(mob, mustSee);
        this.chance = chance;
    }

    public boolean canUse() {
        int i = this.mob.eq();
        LivingEntity livingEntity = this.mob.ep();
        if (i != this.lastHurtTimestamp && livingEntity != null) {
            // Returns without recording the timestamp, so while universal anger is on this case is
            // checked again on later calls.
            if (livingEntity.aq() == EntityType.bR && a(this.mob).O().getBoolean(GameRules.RULE_UNIVERSAL_ANGER)) {
                return false;
            } else {
                this.lastHurtTimestamp = i;
                // With the given chance, teleport away instead of targeting
                if (this.mob.dY().nextFloat() < this.chance) {
                    // The timestamp is already stored, so a failed teleport drops this
                    // provocation; a successful one lets the goal start and set the target as
                    // usual.
                    return this.tryRandomTeleport();
                }

                return true;
            }
        } else {
            return false;
        }
    }

    public boolean canContinueToUse() {
        // Keeps the target set in start() while the inherited target checks still hold.
        return super.canContinueToUse();
    }

    public void start() {
        this.mob.setTarget(this.mob.ep(), EntityTargetEvent.TargetReason.TARGET_ATTACKED_ENTITY, true);
        this.targetMob = this.mob.O_();
        this.unseenMemoryTicks = 300;
        super.start();
    }

    private boolean tryRandomTeleport() {
        double x = this.mob.getX() + (this.mob.dY().nextDouble() - 0.5) * 32.0;
        // Offsets span -16 to 16 blocks on x and z and -8 to 7 on y; for example a nextDouble() of
        // 0.75 moves x by +8.
        double y = this.mob.dC() + (double)(this.mob.dY().nextInt(16) - 8);
        double z = this.mob.dG() + (this.mob.dY().nextDouble() - 0.5) * 32.0;
        return this.mob.randomTeleport(x, y, z, true);
    }
}
