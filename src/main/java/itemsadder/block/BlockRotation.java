package itemsadder.block;

/**
 * Three whole numbers: a model rotation in degrees per axis, or a size (width, height, depth).
 */
public class BlockRotation {
    public int x;
    public int y;
    public int z;

    public BlockRotation(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
