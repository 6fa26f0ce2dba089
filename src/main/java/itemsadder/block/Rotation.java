package itemsadder.block;

import org.apache.commons.math3.geometry.euclidean.threed.RotationConvention;
import org.apache.commons.math3.geometry.euclidean.threed.RotationOrder;
import org.apache.commons.math3.geometry.euclidean.threed.Vector3D;

/**
 * A rotation as a quaternion that can be changed in place, in the same convention as the
 * commons-math Rotation it hands its computations to.
 */
public class Rotation {
    protected double q0;
    protected double q1;
    protected double q2;
    protected double q3;

    public Rotation(double q0, double q1, double q2, double q3, boolean needsNormalization) {
        if (needsNormalization) {
            double inv = 1.0 / Math.sqrt(q0 * q0 + q1 * q1 + q2 * q2 + q3 * q3);
            q0 *= inv;
            q1 *= inv;
            q2 *= inv;
            q3 *= inv;
        }
        this.q0 = q0;
        this.q1 = q1;
        this.q2 = q2;
        this.q3 = q3;
    }

    private org.apache.commons.math3.geometry.euclidean.threed.Rotation toMath() {
        return new org.apache.commons.math3.geometry.euclidean.threed.Rotation(q0, q1, q2, q3, false);
    }

    private static Rotation of(org.apache.commons.math3.geometry.euclidean.threed.Rotation r) {
        return new Rotation(r.getQ0(), r.getQ1(), r.getQ2(), r.getQ3(), false);
    }

    public void set(Rotation other) {
        this.q0 = other.q0;
        this.q1 = other.q1;
        this.q2 = other.q2;
        this.q3 = other.q3;
    }

    /**
     * Puts into target the rotation that applies target first and then this one.
     */
    public void compose(Rotation target, RotationConvention convention) {
        target.set(of(toMath().compose(target.toMath(), convention)));
    }

    /**
     * The rotation that applies other first and then this one.
     */
    public Rotation multiply(Rotation other) {
        return of(toMath().compose(other.toMath(), RotationConvention.VECTOR_OPERATOR));
    }

    public double[] getAngles(RotationOrder order, RotationConvention convention) {
        return toMath().getAngles(order, convention);
    }

    public Vector3D rotate(Vector3D vector) {
        return toMath().applyTo(vector);
    }

    /**
     * Spherical interpolation from a (t = 0) to b (t = 1) along the shorter way.
     */
    public static Rotation interpolate(Rotation a, Rotation b, double t) {
        double dot = a.q0 * b.q0 + a.q1 * b.q1 + a.q2 * b.q2 + a.q3 * b.q3;
        double sign = 1.0;
        if (dot < 0) {
            dot = -dot;
            sign = -1.0;
        }
        double wa;
        double wb;
        if (dot > 0.9995) {
            wa = 1.0 - t;
            wb = t;
        } else {
            double theta = Math.acos(dot);
            double sin = Math.sin(theta);
            wa = Math.sin((1.0 - t) * theta) / sin;
            wb = Math.sin(t * theta) / sin;
        }
        wb *= sign;
        return new Rotation(wa * a.q0 + wb * b.q0, wa * a.q1 + wb * b.q1, wa * a.q2 + wb * b.q2, wa * a.q3 + wb * b.q3, true);
    }
}
