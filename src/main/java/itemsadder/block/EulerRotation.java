/*
 * Builds a rotation quaternion from three angles about the axes of a commons-math RotationOrder.
 * Each axis has a reusable helper rotation, so setAngles can apply new angles in place. The public
 * constructor stores the axes and convention, then calls setAngles. The quaternion components q0
 * to q3 are inherited fields that are written directly.
 */
package itemsadder.block;

import org.apache.commons.math3.geometry.euclidean.threed.RotationConvention;
import org.apache.commons.math3.geometry.euclidean.threed.RotationOrder;
import org.apache.commons.math3.geometry.euclidean.threed.Vector3D;
import org.apache.commons.math3.util.FastMath;

public class EulerRotation extends Rotation {
    /**
     * Helper rotations, one per axis, that setAngles overwrites on each call instead of allocating
     * new objects.
     */
    private EulerRotation r1;
    private EulerRotation r2;
    private EulerRotation r3;
    private final Vector3D a1;
    private final Vector3D a2;
    private final Vector3D a3;
    private final RotationConvention convention;

    public EulerRotation(RotationOrder order, RotationConvention convention, double alpha1, double alpha2, double alpha3) {
        super(1.0, 0.0, 0.0, 0.0, false);
        this.a1 = order.getA1();
        this.a2 = order.getA2();
        this.a3 = order.getA3();
        this.convention = convention;
        this.r1 = new EulerRotation(1.0, 0.0, 0.0, 0.0, false);
        this.r2 = new EulerRotation(1.0, 0.0, 0.0, 0.0, false);
        this.r3 = new EulerRotation(1.0, 0.0, 0.0, 0.0, false);
        this.setAngles(alpha1, alpha2, alpha3);
    }

    /**
     * Builds the axis-less helpers, whose axes stay null. setAngles must therefore only be called
     * on instances made by the public constructor, since a helper has no helpers of its own.
     */
    private EulerRotation(double q0, double q1, double q2, double q3, boolean isNormalized) {
        super(q0, q1, q2, q3, isNormalized);
        this.a1 = null;
        this.a2 = null;
        this.a3 = null;
        this.convention = RotationConvention.VECTOR_OPERATOR;
    }

    public void setAngles(double alpha1, double alpha2, double alpha3) {
        this.r1.setFromAxisAngle(this.a1, alpha1, this.convention);
        this.r2.setFromAxisAngle(this.a2, alpha2, this.convention);
        this.r3.setFromAxisAngle(this.a3, alpha3, this.convention);
        this.r2.compose(this.r3, this.convention);
        this.r1.compose(this.r3, this.convention);
        this.q0 = this.r3.q0;
        this.q1 = this.r3.q1;
        this.q2 = this.r3.q2;
        this.q3 = this.r3.q3;
    }

    private void setFromAxisAngle(Vector3D axis, double angle, RotationConvention conv) {
        double norm = axis.getNorm();
        // A zero-length axis gives the identity quaternion, which avoids dividing by zero in the
        // coefficient below.
        if (norm == 0.0) {
            this.q0 = 1.0;
            this.q1 = 0.0;
            this.q2 = 0.0;
            this.q3 = 0.0;
        } else {
            // The sign of the half angle depends on the convention. For example, angle π about
            // unit X under VECTOR_OPERATOR gives halfAngle -π/2, q0 = cos(-π/2) = 0 and q1 =
            // sin(-π/2) = -1.
            double halfAngle = conv == RotationConvention.VECTOR_OPERATOR ? -0.5 * angle : 0.5 * angle;
            double coeff = FastMath.sin(halfAngle) / norm;
            this.q0 = FastMath.cos(halfAngle);
            this.q1 = coeff * axis.getX();
            this.q2 = coeff * axis.getY();
            this.q3 = coeff * axis.getZ();
        }
    }
}
