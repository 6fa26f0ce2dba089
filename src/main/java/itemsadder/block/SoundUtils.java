/*
 * Suppresses a sound for players while and after given code runs: an async timer keeps calling
 * stopSound and is cancelled once duration ticks pass.
 */
package itemsadder.block;

import java.util.function.Consumer;

import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public class SoundUtils {

    public static void playSoundNearby(Sound sound, Player player, SoundCategory soundCategory, long duration, Runnable codeToRun) {
        // Scans a 30-block box on each axis around player; codeToRun runs once per player found.
        for (Entity entity : player.getNearbyEntities(30, 30, 30)) {
            if (entity.getType() == EntityType.PLAYER) {
                playSoundOnce(sound, (Player) entity, soundCategory, duration, codeToRun);
            }
        }
    }

    public static void playSoundOnce(Sound sound, Player player, SoundCategory soundCategory, long duration, Runnable codeToRun) {
    	
        BukkitTask taskId = SchedulerUtils.runAsyncTimer((Consumer<BukkitRunnable>) runnable1 -> player.stopSound(sound, soundCategory), 0, 0);
    	// stopSound is called both before and after codeToRun so a sound playing at either point
    	// stops immediately rather than waiting for the timer.
    	player.stopSound(sound, soundCategory);
        codeToRun.run();
        player.stopSound(sound, soundCategory);
        
        SchedulerUtils.runAsyncLater(taskId::cancel, duration);
    }

}
