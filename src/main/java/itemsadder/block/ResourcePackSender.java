/*
 * Contract for pushing a resource pack to one player and for setting or clearing the pack the
 * server advertises, described by URL, optional UUID string, hash, required flag and prompt.
 */
package itemsadder.block;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;

public interface ResourcePackSender {
    void sendPack(Player player, String url, @Nullable String uuid, String hash, boolean required, String prompt);

    void setServerPack(String url, @Nullable String uuid, String hash, boolean required, Component prompt);

    void clearServerPack();
}
