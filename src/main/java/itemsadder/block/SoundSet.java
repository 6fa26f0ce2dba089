package itemsadder.block;

/**
 * An ambient sound of a custom entity: its key, the chance per tick in percent and the cooldown
 * in ticks after it played.
 */
public class SoundSet {
    private final String sound;
    private final double chance;
    private final int cooldown;

    public SoundSet(String sound, double chance, int cooldown) {
        this.sound = sound;
        this.chance = chance;
        this.cooldown = cooldown;
    }

    public String getSound() {
        return sound;
    }

    public double getChance() {
        return chance;
    }

    public int getCooldown() {
        return cooldown;
    }
}
