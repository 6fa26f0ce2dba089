package itemsadder.block;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.entity.Player;

/**
 * Holds the break, place, hit, step and fall sounds of a block and plays them.
 * The shared instance uses the vanilla stone sounds.
 */
public class BlockSounds {
    // A static reference to an instance of BlockSounds.
    public static final BlockSounds INSTANCE = new BlockSounds();

    /**
     * Initializes the break sound, falling back to STONE_BREAK, with the given (optional) sound name, volume, and pitch.
     *
     * @param soundName an optional sound effect name.
     * @param volume    the volume of the sound effect.
     * @param pitch     the pitch of the sound effect.
     */
    public void initBreakSound(String soundName, float volume, float pitch) {
        // Each init call replaces the previous SoundEffect2, so re-initialising discards any
        // volume or pitch set before.
        this.stoneBreak = new SoundEffect2(soundName, Sound.BLOCK_STONE_BREAK);
        this.stoneBreak.setVolume(volume);
        this.stoneBreak.setPitch(pitch);
    }

    /**
     * Initializes the place sound, falling back to STONE_PLACE, with the given (optional) sound name, volume, and pitch.
     *
     * @param soundName an optional sound effect name.
     * @param volume    the volume of the sound effect.
     * @param pitch     the pitch of the sound effect.
     */
    public void initPlaceSound(String soundName, float volume, float pitch) {
        this.stonePlace = new SoundEffect2(soundName, Sound.BLOCK_STONE_PLACE);
        this.stonePlace.setVolume(volume);
        this.stonePlace.setPitch(pitch);
    }

    /**
     * Initializes the hit sound, falling back to STONE_HIT, with the given (optional) sound name, volume, and pitch.
     *
     * @param soundName an optional sound effect name.
     * @param volume    the volume of the sound effect.
     * @param pitch     the pitch of the sound effect.
     */
    public void initHitSound(String soundName, float volume, float pitch) {
        this.stoneHit = new SoundEffect2(soundName, Sound.BLOCK_STONE_HIT);
        this.stoneHit.setVolume(volume);
        this.stoneHit.setPitch(pitch);
    }

    /**
     * Initializes the step sound, falling back to STONE_STEP, with the given (optional) sound name, volume, and pitch.
     *
     * @param soundName an optional sound effect name.
     * @param volume    the volume of the sound effect.
     * @param pitch     the pitch of the sound effect.
     */
    public void initStepSound(String soundName, float volume, float pitch) {
        this.stoneStep = new SoundEffect2(soundName, Sound.BLOCK_STONE_STEP);
        this.stoneStep.setVolume(volume);
        this.stoneStep.setPitch(pitch);
    }

    /**
     * Initializes the fall sound, falling back to STONE_FALL, with the given (optional) sound name, volume, and pitch.
     *
     * @param soundName an optional sound effect name.
     * @param volume    the volume of the sound effect.
     * @param pitch     the pitch of the sound effect.
     */
    public void initFallSound(String soundName, float volume, float pitch) {
        this.stoneFall = new SoundEffect2(soundName, Sound.BLOCK_STONE_FALL);
        this.stoneFall.setVolume(volume);
        this.stoneFall.setPitch(pitch);
    }

    // The sound played when the block is broken.
    public SoundEffect2 stoneBreak;

    // The sound played when the block is placed.
    public SoundEffect2 stonePlace;

    // The sound played when the block is hit.
    public SoundEffect2 stoneHit;

    // The sound played when the block is stepped on.
    public SoundEffect2 stoneStep;

    // The sound played when something falls on the block.
    public SoundEffect2 stoneFall;

    /**
     * A method to play a specific sound effect for a player at a specific location.
     *
     * @param soundEffect a SoundEffect2 object representing the sound effect to be played.
     * @param player      the player who is playing the sound effect.
     * @param location    the location where the sound effect is played.
     */
    public void playSound(SoundEffect2 soundEffect, Player player, Location location) {
        // Unlike the playX methods, this plays only for the given player rather than nearby
        // listeners.
        soundEffect.play(player, location, SoundCategory.BLOCKS);
    }

    /**
     * Plays the break sound at the given location.
     *
     * @param location the location where the sound effect is played.
     */
    public void playBreak(Location location) {
        // Throws if initBreakSound was never called on this instance; only INSTANCE is initialised
        // automatically.
        stoneBreak.playNearby(location, SoundCategory.BLOCKS);
    }

    /**
     * Plays the place sound at the given location.
     *
     * @param location the location where the sound effect is played.
     */
    public void playPlace(Location location) {
        stonePlace.playNearby(location, SoundCategory.BLOCKS);
    }

    /**
     * Plays the hit sound at the given location.
     *
     * @param location the location where the sound effect is played.
     */
    public void playHit(Location location) {
        stoneHit.playNearby(location, SoundCategory.BLOCKS);
    }

    /**
     * Plays the step sound at the given location.
     *
     * @param location the location where the sound effect is played.
     */
    public void playStep(Location location) {
        stoneStep.playNearby(location, SoundCategory.BLOCKS);
    }

    /**
     * Plays the fall sound at the given location.
     *
     * @param location the location where the sound effect is played.
     */
    public void playFall(Location location) {
        stoneFall.playNearby(location, SoundCategory.BLOCKS);
    }

    static {
        // Initialize the shared instance with no specific sound effect name, default volume and pitch
        INSTANCE.initBreakSound(null, 1, 1);
        // These calls run once, at class load, after INSTANCE exists, so the play methods never
        // see a null sound on the shared instance.
        INSTANCE.initPlaceSound(null, 1, 1);
        INSTANCE.initHitSound(null, 1, 1);
        INSTANCE.initStepSound(null, 1, 1);
        INSTANCE.initFallSound(null, 1, 1);
    }
}
