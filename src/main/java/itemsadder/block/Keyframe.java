/*
 * Holds one bone's pose at a single animation keyframe and precomputes that pose's rotation as an
 * Euler rotation in radians.
 */
package itemsadder.block;

import org.apache.commons.math3.geometry.euclidean.threed.RotationConvention;
import org.apache.commons.math3.geometry.euclidean.threed.RotationOrder;
import org.bukkit.Location;

public class Keyframe {
    public Animation animation;
    public final ImmutableVec3F position;
    public final ImmutableVec3F rotation;
    public final EulerRotation rotationMatrix;
    public final ImmutableVec3F scale;
    /**
     * Hash of the scale string, so keyframes with equal scale strings share the same value.
     */
    public final Integer scaleHash;

    public Keyframe(Animation animation, ImmutableVec3F position, ImmutableVec3F rotation, ImmutableVec3F scale, String scaleStr) {
        this.animation = animation;
        this.position = position;
        this.rotation = rotation;
        this.scale = scale;
        this.scaleHash = Integer.valueOf(scaleStr.hashCode());
        // Each angle is wrapped into [-180, 180) by Location.normalizeYaw before conversion; for
        // example, 270 becomes -90. The angles are then passed as x, y, z with YXZ order and the
        // vector-operator convention.
        double x = Location.normalizeYaw(rotation.x);
        double z = Location.normalizeYaw(rotation.z);
        rotationMatrix = new EulerRotation(RotationOrder.YXZ, RotationConvention.VECTOR_OPERATOR, Math.toRadians(x), Math.toRadians(Location.normalizeYaw(rotation.y)), Math.toRadians(z));
    }
}
