package itemsadder.block;

/**
 * Three floats: a position, rotation or scale of a model bone.
 */
public class Vec3F {
    public float x;
    public float y;
    public float z;

    public Vec3F(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vec3F copyAsBase() {
        return new Vec3F(x, y, z);
    }

    public org.bukkit.util.Vector toVector() {
        return new org.bukkit.util.Vector(x, y, z);
    }
}
