package itemsadder.block;

/**
 * Width, height and depth of a block area, in blocks.
 */
public class AreaSize {
    public final int width;
    public final int height;
    public final int depth;

    public AreaSize(int width, int height, int depth) {
        this.width = width;
        this.height = height;
        this.depth = depth;
    }
}
