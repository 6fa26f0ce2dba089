package itemsadder.block;

/**
 * A mutable point or rotation of three numbers, used for smoothing client-side entity moves.
 */
public class PositionSnapshot {
    public double x;
    public double y;
    public double z;

    public PositionSnapshot(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void set(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public PositionSnapshot copy() {
        return new PositionSnapshot(x, y, z);
    }
}
