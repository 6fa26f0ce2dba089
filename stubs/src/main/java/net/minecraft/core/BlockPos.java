// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.core;

public class BlockPos extends Vec3i {
    public static final BlockPos ZERO = new BlockPos(0, 0, 0);

    public BlockPos(int x, int y, int z) {
        super(x, y, z);
    }

    public static BlockPos containing(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public BlockPos offset(int dx, int dy, int dz) { return new BlockPos(getX() + dx, getY() + dy, getZ() + dz); }
    public BlockPos above() { return offset(0, 1, 0); }
    public BlockPos below() { return offset(0, -1, 0); }
    public BlockPos c() { return below(); }
    public BlockPos relative(Direction direction) {
        return offset(direction.getStepX(), direction.getStepY(), direction.getStepZ());
    }
    public BlockPos immutable() { return this; }

    public static class MutableBlockPos extends BlockPos {
        private int mx, my, mz;

        public MutableBlockPos() {
            this(0, 0, 0);
        }

        public MutableBlockPos(int x, int y, int z) {
            super(x, y, z);
            set(x, y, z);
        }

        public MutableBlockPos set(int x, int y, int z) {
            mx = x;
            my = y;
            mz = z;
            return this;
        }

        public MutableBlockPos setWithOffset(BlockPos pos, Direction direction) {
            return set(pos.getX() + direction.getStepX(), pos.getY() + direction.getStepY(), pos.getZ() + direction.getStepZ());
        }

        @Override public int getX() { return mx; }
        @Override public int getY() { return my; }
        @Override public int getZ() { return mz; }
        @Override public BlockPos immutable() { return new BlockPos(mx, my, mz); }
    }
}
