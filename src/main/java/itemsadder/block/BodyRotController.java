package itemsadder.block;

import org.bukkit.entity.LivingEntity;

/**
 * Version-specific body and head yaw control of a modeled mob, created through
 * BodyRotControlFactory.
 */
public interface BodyRotController {
    /**
     * Puts the mob's own control back in place of this one; false when the entity is not a mob.
     */
    boolean rebind(LivingEntity livingEntity);

    boolean isMoving();

    float getHeadYaw();

    float getBodyYaw();

    /**
     * Wraps an angle in degrees into -180..180.
     */
    static float wrapDegrees(float degrees) {
        float wrapped = degrees % 360.0F;
        if (wrapped >= 180.0F) {
            wrapped -= 360.0F;
        }
        if (wrapped < -180.0F) {
            wrapped += 360.0F;
        }
        return wrapped;
    }

    /**
     * Moves an angle the given fraction of the shortest way towards the target.
     */
    static float lerpAngle(float from, float to, float fraction) {
        return from + fraction * wrapDegrees(to - from);
    }
}
