/*
 * Replaces vanilla block sounds with remapped "internal." sound events, and plays custom block
 * sounds for steps, falls, hits, breaks and places. The constructor registers the Bukkit handlers
 * and two packet listeners that receive this instance, then loads the sound table; unregister
 * undoes both registrations. loadCustomSounds fills soundKeys, and every play helper looks sounds
 * up there. Each event handler first lets ItemRegistry play a custom block's own sound, and falls
 * back to the remapped vanilla sound only when that call returns false. Hit sounds depend on
 * miningStates, a per-player map shared with the dig packet listener.
 */
package itemsadder.block;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketAdapter;

import dev.lone.itemsadder.Main;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.GameEvent;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerAnimationEvent;
import org.bukkit.event.player.PlayerAnimationType;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.world.GenericGameEvent;
import org.jetbrains.annotations.Nullable;

public class BlockSoundListener implements ManagedListener {
    private final PacketAdapter soundPacketListener;
    private final PacketAdapter digPacketListener;
    /**
     * Keyed by "minecraft:<name>" strings; each value is the sound event the packet service
     * creates for the matching "minecraft:internal.<name>" key, and the packet listeners reach
     * this map through this instance.
     */
    Map customSoundIds = new HashMap();
    /**
     * Maps a vanilla Sound to its remapped key string; a vanilla sound with no entry here is never
     * played by the helpers below.
     */
    Map soundKeys = new HashMap();
    /**
     * Maps a Player to a MiningState and is synchronized because the packet listeners given this
     * instance share it with the event handlers; entries are removed on quit so logged-out players
     * are not kept.
     */
    Map miningStates = Collections.synchronizedMap(new HashMap());

    public BlockSoundListener() {
        if (Main.disablePlugin2("BlockSounds")) {
            PluginLogger.error("Disabled BlockSounds to avoid issues. Please uninstall it.");
            PluginLogger.error("ItemsAdder now supports custom block sounds natively.");
            PluginLogger.error("To enable custom block sounds please run /iazip to regenerate the resourcepack.");
        }

        // Bukkit handlers are registered first, then the outgoing sound listener and the incoming
        // dig listener; loadCustomSounds runs last, so both maps stay empty until the JSON has
        // been read.
        EventRegistrar.registerIfAbsent(this, Main.getInstance());
        this.soundPacketListener = new OutgoingPacketListener(this, (new PacketAdapter.AdapterParameteters()).plugin(Main.getInstance()).types(new PacketType[]{PacketType.Play.Server.NAMED_SOUND_EFFECT}));
        PacketManager.addListener(this.soundPacketListener);
        this.digPacketListener = new IncomingDigListener(this, (new PacketAdapter.AdapterParameteters()).plugin(Main.getInstance()).types(new PacketType[]{PacketType.Play.Client.BLOCK_DIG}));
        PacketManager.addListener(this.digPacketListener);
        this.loadCustomSounds();
    }

    @Override
    public void unregister() {
        ManagedListener.super.unregister();
        PacketManager.removeListener(this.soundPacketListener);
        PacketManager.removeListener(this.digPacketListener);
    }

    /**
     * Both maps are cleared first, so a reload replaces the entries rather than merging them. Keys
     * already starting with "internal." are skipped. For example, a key "block.stone.step" gives
     * normalKey "minecraft:block.stone.step" and remapKey "minecraft:internal.block.stone.step".
     * Sound.values() is then scanned, and the first Sound whose key equals normalKey is mapped to
     * remapKey. A JSON key with no matching Sound still gets a customSoundIds entry but no
     * soundKeys entry.
     */
    private void loadCustomSounds() {
        this.soundKeys.clear();
        this.customSoundIds.clear();
        InternalJsonAsset.handleLoad("internal/custom_blocks_sounds.json", (asset) -> {
            for (Map.Entry entry : asset.getObject().entrySet()) {
                if (!((String) entry.getKey()).startsWith("internal.")) {
                    String normalKey = "minecraft:" + entry.getKey();
                    String remapKey = "minecraft:internal." + entry.getKey();
                    this.customSoundIds.put(normalKey, PacketManager.getService().createSoundEvent(remapKey));

                    for (Sound sound : Sound.values()) {
                        if (sound.getKey().toString().equals(normalKey)) {
                            this.soundKeys.put(sound, remapKey);
                            break;
                        }
                    }
                }
            }

        }, (asset) -> PluginLogger.error("Unable to read custom_blocks_sounds.json file from the plugin Jar. Try to redownload the plugin. Error: " + asset.getError()));
    }

    @EventHandler
    private void onStep(GenericGameEvent event) {
        // The world must be loaded before the block under the entity is read; non-player entities
        // and sneaking players get no step sound from this handler.
        if (ItemsAdderSettings.customBlocksStepSounds) {
            if (event.getEvent() == GameEvent.STEP) {
                if (!event.getLocation().isWorldLoaded()) {
                    return;
                }

                if (event.getEntity() instanceof Player) {
                    Player player = (Player) event.getEntity();
                    if (player.isSneaking()) {
                        return;
                    }

                    Block block = getBlockBelow(player);
                    if (!ItemRegistry.getInstance().acceptBlockItem(block, (cb) -> {
                        cb.sounds.stoneStep.playNearby(block.getLocation(), SoundCategory.BLOCKS);
                    })) {
                        this.playStepSound(block);
                    }

                }
            }
        }
    }

    /**
     * Any fall damage to a player plays a fall sound at the block just under their feet: the
     * custom block's sound when ItemRegistry accepts the block, otherwise the remapped vanilla
     * sound at volume 0.5 and pitch 0.75.
     */
    @EventHandler
    private void onFallDamage(EntityDamageEvent event) {
        if (ItemsAdderSettings.customBlocksOtherSounds) {
            if (event.getCause() == EntityDamageEvent.DamageCause.FALL) {
                if (event.getEntity() instanceof Player) {
                    Player player = (Player) event.getEntity();
                    Block block = getBlockBelow(player);
                    if (!ItemRegistry.getInstance().acceptBlockItem(block, (cb) -> {
                        cb.sounds.stoneFall.playNearby(block.getLocation(), SoundCategory.BLOCKS);
                    })) {
                        this.playFallSound(block);
                    }

                }
            }
        }
    }

    /**
     * Hit sounds are throttled by MiningState, so a swing plays only when isDue is true.
     * resetTimer runs before the target check, so a swing at an invalid target still uses up the
     * slot. The sound reaches only the swinging player, through playTo or playSoundFor, and
     * players without a mining entry get nothing.
     */
    @EventHandler
    private void onArmSwing(PlayerAnimationEvent event) {
        if (ItemsAdderSettings.customBlocksOtherSounds) {
            if (event.getAnimationType() == PlayerAnimationType.ARM_SWING) {
                Player player = event.getPlayer();
                MiningState miningState = (MiningState) this.miningStates.get(player);
                if (miningState != null && miningState.isDue()) {
                    miningState.resetTimer();
                    Block block = miningState.block;
                    if (!LocationUtils.isValidMiningTarget(block)) {
                        return;
                    }

                    if (!ItemRegistry.getInstance().acceptBlockItem(block, (cb) -> {
                        cb.sounds.stoneHit.playTo(player, block.getLocation());
                    })) {
                        this.playDigSound(player, block);
                    }

                }
            }
        }
    }

    /**
     * MONITOR priority with ignoreCancelled means the sound follows the final outcome; breaks that
     * EventRegistrar flags as custom-block breaks are left to the custom-block code.
     */
    @EventHandler(
            ignoreCancelled = true,
            priority = EventPriority.MONITOR
    )
    private void onBlockBreakSound(BlockBreakEvent event) {
        if (ItemsAdderSettings.customBlocksOtherSounds) {
            if (!EventRegistrar.isCustomBlockBreak(event)) {
                Block block = event.getBlock();
                if (!ItemRegistry.getInstance().acceptBlockItem(block, (cb) -> {
                    cb.sounds.stoneBreak.playNearby(block.getLocation(), SoundCategory.BLOCKS);
                })) {
                    this.playBreakSound(block);
                }

            }
        }
    }

    /**
     * Same pattern as the break handler, for places that are not flagged as custom-block places.
     */
    @EventHandler(
            ignoreCancelled = true,
            priority = EventPriority.MONITOR
    )
    private void onBlockPlaceSound(BlockPlaceEvent event) {
        if (ItemsAdderSettings.customBlocksOtherSounds) {
            if (!EventRegistrar.isCustomBlockPlace(event)) {
                Block block = event.getBlock();
                if (!ItemRegistry.getInstance().acceptBlockItem(block, (cb) -> {
                    cb.sounds.stonePlace.playNearby(block.getLocation(), SoundCategory.BLOCKS);
                })) {
                    this.playPlaceSound(block);
                }

            }
        }
    }

    @EventHandler
    private void onPlayerQuit(PlayerQuitEvent event) {
        this.miningStates.remove(event.getPlayer());
    }

    /**
     * Break and place share volume 1.0 and pitch 0.8; the backend maps the block's Material to its
     * vanilla sound, which playSound then swaps for the remapped key.
     */
    private void playBreakSound(Block block) {
        this.playSound(block, BlockHelper2.getBlockBackend().getBreakSound(block.getType()), 1.0F, 0.8F);
    }

    private void playPlaceSound(Block block) {
        this.playSound(block, BlockHelper2.getBlockBackend().getPlaceSound(block.getType()), 1.0F, 0.8F);
    }

    private void playDigSound(Player player, Block block) {
        this.playSoundFor(player, block, BlockHelper2.getBlockBackend().getHitSound(block.getType()), 0.25F, 0.5F);
    }

    private void playStepSound(Block block) {
        this.playSound(block, BlockHelper2.getBlockBackend().getStepSound(block.getType()), 0.15F, 1.0F);
    }

    private void playFallSound(Block block) {
        this.playSound(block, BlockHelper2.getBlockBackend().getFallSound(block.getType()), 0.5F, 0.75F);
    }

    /**
     * Returns silently when the backend has no sound for the Material or the sound has no remapped
     * key; otherwise the remapped key plays at the block in the BLOCKS category.
     */
    private void playSound(Block block, Sound vanilla, float volume, float pitch) {
        if (vanilla == null) {
            return;
        }

        @Nullable String custom = (String) this.soundKeys.get(vanilla);
        if (custom == null) {
            return;
        }

        Location location = block.getLocation();
        SoundPlayer.playSound(location, custom, SoundCategory.BLOCKS, volume, pitch);
    }

    /**
     * Same as playSound but heard only by player.
     */
    private void playSoundFor(Player player, Block block, Sound vanilla, float volume, float pitch) {
        if (vanilla == null) {
            return;
        }

        @Nullable String custom = (String) this.soundKeys.get(vanilla);
        if (custom == null) {
            return;
        }

        Location location = block.getLocation();
        SoundPlayer.playSound(player, location, custom, SoundCategory.BLOCKS, volume, pitch);
    }

    /**
     * Lowers the y position by about 0.2, so a player standing exactly on a surface resolves to
     * the block under them rather than the air block at their feet: at y 64.0 the point is 63.8,
     * which lies in block 63.
     */
    private static Block getBlockBelow(Entity entity) {
        return entity.getLocation().subtract(0.0D, 0.20000000298023224D, 0.0D).getBlock();
    }
}
