/*
 * Catches the accept and decline answers to a hosting privacy prompt, from the console or a
 * player, and passes them to the ProxyPackHost that built it. It registers itself on construction
 * and is unregistered through disable, which the host calls on refresh.
 */
package itemsadder.block;

import org.bukkit.event.EventHandler;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.server.ServerCommandEvent;
import org.bukkit.plugin.Plugin;

public class PrivacyCommandListener implements ManagedListener {

    private final ProxyPackHost host;

    public PrivacyCommandListener(Plugin plugin, ProxyPackHost host) {
        this.host = host;
        EventRegistrar.registerIfAbsent(this, plugin);
    }

    public void disable() {
        EventRegistrar.unregister(this);
    }

    @EventHandler
    private void onServerCommand(ServerCommandEvent event) {
        // Ignored unless the host has a prompt pending, so these words act as answers only then.
        if (!host.awaitingPrivacyAnswer) return;

        String command = event.getCommand();

        // Console commands arrive without a slash and must match exactly, ignoring case.
        // Cancelling keeps the server from handling them as ordinary commands.
        if (command.equalsIgnoreCase("acceptprivacy")) {
            host.answerPrivacy(event.getSender(), true);
            event.setCancelled(true);
        } else if (command.equalsIgnoreCase("declineprivacy")) {
            host.answerPrivacy(event.getSender(), false);
            event.setCancelled(true);
        }
    }

    @EventHandler
    private void onPlayerCommand(PlayerCommandPreprocessEvent event) {
        if (!host.awaitingPrivacyAnswer) return;

        String command = event.getMessage();

        // Player messages include the leading slash and must match whole, so '/acceptprivacy now'
        // is not taken as an answer.
        if (command.equalsIgnoreCase("/acceptprivacy")) {
            host.answerPrivacy(event.getPlayer(), true);
            event.setCancelled(true);
        } else if (command.equalsIgnoreCase("/declineprivacy")) {
            host.answerPrivacy(event.getPlayer(), false);
            event.setCancelled(true);
        }
    }
}
