// Stand-in for the fast-math library (math.fast): its functions, computed exactly.
package math.fast;

public final class SpeedyMath {
    private SpeedyMath() {
    }

    public static double asin(double a) {
        return Math.asin(a);
    }
}
