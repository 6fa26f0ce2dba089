package itemsadder.block;

/**
 * An "exp" entry of a loot: an amount between min and max, dropped with a chance in percent.
 */
public class ExperienceDrop {
    private final int minAmount;
    private final int maxAmount;
    private final double chance;

    public ExperienceDrop(int minAmount, int maxAmount, double chance) {
        this.minAmount = minAmount;
        this.maxAmount = maxAmount;
        this.chance = chance;
    }

    public int getMinAmount() {
        return this.minAmount;
    }

    public int getMaxAmount() {
        return this.maxAmount;
    }

    public double getChance() {
        return this.chance;
    }
}
