// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.world.phys;

public class Vec3 {
    public static final Vec3 ZERO = new Vec3(0, 0, 0);
    public static final Vec3 c = ZERO;
    public final double x, y, z;

    public Vec3(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public String toString() { return "(" + x + ", " + y + ", " + z + ")"; }

    public double x() { return x; }
    public double y() { return y; }
    public double z() { return z; }
}
