/*
 * Drives the yaw of one server-side mob. The constructor unwraps the Bukkit entity, seeds both
 * smoothed yaws from the mob's rotA and yBodyRotO, and passes itself with two reflectively found
 * fields to BodyRotFieldUpdater.replaceControl. Each clientTick eases body and head toward targets
 * read from the mob, keeps the head within maxAngle of the body while standing, and writes both
 * yaws back into the mob.
 */
package itemsadder.block;

import java.lang.reflect.Field;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.control.BodyRotationControl;

import org.bukkit.craftbukkit.v1_21_R3.entity.CraftMob;
import org.bukkit.entity.LivingEntity;

public class BodyRotationR3 extends BodyRotationControl implements BodyRotController {
    private final float maxAngle;
    private Mob mob;

    /**
     * Instance initializers run after super(null) and before the constructor body, so both fields
     * are set by the time replaceControl uses them.
     */
    Field mobControlField = ReflectionUtil.findFieldByType(Mob.class, BodyRotationControl.class);
    Field controlMobField = ReflectionUtil.findFieldByType(BodyRotationControl.class, Mob.class);

    public float bodyYaw; // 身体朝向
    public float headYaw; // 头部朝向

    private float smoothBodyYaw; // 平滑插值后的身体朝向
    private float smoothHeadYaw; // 平滑插值后的头部朝向

    private int turnTicks = 0; // 单向转身 tick 计数

    public BodyRotationR3(LivingEntity bukkitEntity, float maxAngle) {
        // Java needs the super call first, and the mob is only known after the instanceof check,
        // so null goes up and the mob is kept in this class's own field.
        super(null);
        if (bukkitEntity instanceof CraftMob craftMob) {
            this.mob = craftMob.getHandle();
        } else {
            throw new IllegalArgumentException("bukkitEntity must be an instance of CraftMob");
        }
        this.smoothBodyYaw = this.mob.rotA;
        this.smoothHeadYaw = this.mob.yBodyRotO;
        this.bodyYaw = this.smoothBodyYaw;
        this.headYaw = this.smoothHeadYaw;

        this.maxAngle = maxAngle;
        BodyRotFieldUpdater.replaceControl(bukkitEntity, controlMobField, mobControlField, this, mob);
    }


    @Override
    public boolean rebind(LivingEntity livingEntity){
        if (livingEntity instanceof CraftMob craftMob) {
            this.mob = craftMob.getHandle();
        } else {
            return false;
        }
        // Hands over a new BodyRotationControl built for the new mob, not this object; a
        // non-CraftMob returns false before anything changes.
        BodyRotFieldUpdater.replaceControl(livingEntity, controlMobField, mobControlField, new BodyRotationControl(mob), mob);
        return true;
    }


    @Tagged
    public void clientTick() {
        float targetBodyYaw = mob.dL();
        float targetHeadYaw = mob.yBodyRotO;

        if (isMoving()) {
            turnTicks = 0;

            smoothBodyYaw = BodyRotController.lerpAngle(smoothBodyYaw, targetBodyYaw, 0.2F);
            smoothHeadYaw = BodyRotController.lerpAngle(smoothHeadYaw, targetHeadYaw, 0.5F);

            bodyYaw = smoothBodyYaw;
        } else {
            float headDiff = BodyRotController.wrapDegrees(targetHeadYaw - smoothBodyYaw);
            if (Math.abs(headDiff) > maxAngle) {
                turnTicks++;

                // The count is consecutive: standing ticks 1 to 10 past maxAngle only count, tick
                // 11 starts the 0.1 lerp, and moving or coming back within range resets it to 0.
                if (turnTicks > 10){
                    smoothBodyYaw = BodyRotController.lerpAngle(smoothBodyYaw, targetHeadYaw, 0.1F);
                    bodyYaw = smoothBodyYaw;
                }
            } else {
                turnTicks = 0;
            }

            // With maxAngle 45, a difference of 70 clamps to 45, so the head target becomes
            // bodyYaw + 45.
            float limitedYaw = Mth.clamp(BodyRotController.wrapDegrees(targetHeadYaw - bodyYaw),-maxAngle, maxAngle);
            targetHeadYaw = bodyYaw + limitedYaw;
            smoothHeadYaw = BodyRotController.lerpAngle(smoothHeadYaw, targetHeadYaw, 0.3F);
        }

        headYaw = smoothHeadYaw;
        mob.yBodyRotO = headYaw;
        mob.yHeadRot = headYaw;

        mob.rotA = bodyYaw;
        mob.yBodyRot = bodyYaw;
    }


    @Override
    public boolean isMoving() {
        double dx = mob.getX() - mob.K;
        double dz = mob.dG() - mob.yo;
        // Compares squared horizontal displacement with the threshold, so no square root is
        // needed; exactly the threshold counts as standing.
        return dx * dx + dz * dz > 2.500000277905201E-7D;
    }

    @Override
    public float getHeadYaw() {
        return headYaw;
    }

    @Override
    public float getBodyYaw() {
        return bodyYaw;
    }
}
