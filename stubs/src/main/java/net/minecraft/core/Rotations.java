// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.core;

public class Rotations {
    private final float x, y, z;

    public Rotations(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public float getX() { return x; }
    public float getY() { return y; }
    public float getZ() { return z; }
    public float a() { return x; }

    @Override
    public String toString() { return "Rotations(" + x + ", " + y + ", " + z + ")"; }
}
