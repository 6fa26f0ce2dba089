// Stand-in for the game server API (org.bukkit.entity): only what the plug-in calls.
package org.bukkit.entity;

import org.bukkit.Instrument;
import org.bukkit.Location;
import org.bukkit.Note;
import org.bukkit.OfflinePlayer;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.block.data.BlockData;
import org.bukkit.inventory.ItemStack;

public interface Player extends HumanEntity, OfflinePlayer {
    String getDisplayName();

    boolean performCommand(String command);

    void chat(String msg);

    boolean isSneaking();

    void kickPlayer(String message);

    void kick(net.kyori.adventure.text.Component message);

    int getPing();

    void setCompassTarget(Location loc);

    void updateInventory();

    void openBook(ItemStack book);

    boolean canSee(Player player);

    void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut);

    void sendBlockChange(Location loc, BlockData block);

    void playNote(Location loc, Instrument instrument, Note note);

    void playSound(Location location, Sound sound, float volume, float pitch);

    void playSound(Location location, String sound, float volume, float pitch);

    void playSound(Location location, Sound sound, SoundCategory category, float volume, float pitch);

    void playSound(Location location, String sound, SoundCategory category, float volume, float pitch);

    void stopSound(Sound sound, SoundCategory category);

    void stopSound(String sound, SoundCategory category);

    void spawnParticle(Particle particle, Location location, int count);

    void spawnParticle(Particle particle, double x, double y, double z, int count);

    void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ);

    void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra);

    void spawnParticle(Particle particle, double x, double y, double z, int count, double offsetX, double offsetY, double offsetZ, double extra);

    <T> void spawnParticle(Particle particle, Location location, int count, T data);

    <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra, T data);

    <T> void spawnParticle(Particle particle, double x, double y, double z, int count, double offsetX, double offsetY, double offsetZ, double extra, T data);
}
