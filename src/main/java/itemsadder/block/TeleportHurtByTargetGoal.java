package itemsadder.block;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.target.TargetGoal;
import net.minecraft.world.level.GameRules;

import org.bukkit.event.entity.EntityTargetEvent;

/**
 * Hurt-by target goal that, on a new hit, may teleport away instead of targeting the attacker.
 */
class TeleportHurtByTargetGoal extends TargetGoal {
    private int lastHurtTimestamp;
    final float teleportChance;

    TeleportHurtByTargetGoal(MobControl customMobGoals, Mob mob, boolean mustSee, float teleportChance) {
        super(mob, mustSee);
        this.teleportChance = teleportChance;
    }

    @Override
    public boolean canUse() {
        int lastHurtByMobTimestamp = mob.getLastHurtByMobTimestamp();
        LivingEntity lastHurtByMob = mob.getLastHurtByMob();

        // Each hit is handled once: the stored timestamp blocks the same hit from firing again.
        if (lastHurtByMobTimestamp == this.lastHurtTimestamp || lastHurtByMob == null) {
            return false;
        } else if (lastHurtByMob.getType() == EntityType.PLAYER && mob.level().getGameRules().getBoolean(GameRules.RULE_UNIVERSAL_ANGER)) {
            return false;
        } else {
            lastHurtTimestamp = lastHurtByMobTimestamp;

            // Randomly decide whether to teleport or attack
            if (mob.getRandom().nextFloat() < teleportChance) {
                // Try to teleport to a random nearby position
                return teleportRandomly();
            }

            // Attack back as usual
            return true;
        }
    }

    /**
     * Keeps the target set in start() while the inherited target checks still hold.
     */
    public boolean canContinueToUse() {
        return super.canContinueToUse();
    }

    @Override
    public void start() {
        mob.setTarget(mob.getLastHurtByMob(), EntityTargetEvent.TargetReason.TARGET_ATTACKED_ENTITY, true);
        this.targetMob = mob.getTarget();
        // The target is kept for up to 300 ticks while it is unseen.
        this.unseenMemoryTicks = 300;
        super.start();
    }

    /**
     * Teleports the mob to a random location up to 16 blocks away horizontally and 8 blocks vertically.
     *
     * @return true if the teleport was successful
     */
    private boolean teleportRandomly() {
        double x = mob.getX() + (mob.getRandom().nextDouble() - 0.5) * 32.0;
        double y = mob.getY() + (mob.getRandom().nextInt(16) - 8);
        double z = mob.getZ() + (mob.getRandom().nextDouble() - 0.5) * 32.0;

        // Try teleporting to the random position
        return mob.randomTeleport(x, y, z, true);
    }
}
