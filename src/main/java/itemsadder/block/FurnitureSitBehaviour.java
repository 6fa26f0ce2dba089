package itemsadder.block;

/**
 * Sit settings fixed at construction. sitOnStairs is deprecated, stored and has no getter.
 */
public class FurnitureSitBehaviour extends Behaviour {
    public static final String SIT_ID = "furniture_sit";
    final double sitHeight;
    final boolean sitOnBlock;
    @Deprecated
    final boolean sitOnStairs;
    final boolean sitOnDrop;
    final boolean sitAlways;

    public FurnitureSitBehaviour(CustomItem owner, double sitHeight, boolean sitOnBlock, boolean sitOnStairs, boolean sitOnDrop, boolean sitAlways) {
        super(owner);
        this.sitHeight = sitHeight;
        this.sitOnBlock = sitOnBlock;
        this.sitOnStairs = sitOnStairs;
        this.sitOnDrop = sitOnDrop;
        this.sitAlways = sitAlways;
    }

    public double getSitHeight() {
        return this.sitHeight;
    }

    public boolean isSitOnBlock() {
        return this.sitOnBlock;
    }

    public boolean isSitOnDrop() {
        return this.sitOnDrop;
    }

    public boolean isSitAlways() {
        return this.sitAlways;
    }
}
