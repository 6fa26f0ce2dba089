// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.world.phys;

public abstract class HitResult {
    public enum Type { MISS, BLOCK, ENTITY }

    protected final Vec3 location;

    protected HitResult(Vec3 location) {
        this.location = location;
    }

    public Vec3 getLocation() { return location; }
    public Vec3 g() { return location; }
    public abstract Type getType();
    public Type d() { return getType(); }
}
