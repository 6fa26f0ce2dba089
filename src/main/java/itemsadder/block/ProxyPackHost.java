/*
 * Hosts the pack through an upload provider whose privacy policy the server owner must accept
 * first. The answer and the last uploaded URL live in a per-provider YAML file under
 * storage/cache/various. While no acceptance is stored, a PrivacyCommandListener waits for the
 * answer commands. onPlayerReady uploads through the subclass's PackUploader and stores the
 * returned address as pack_url. hostPack then takes the local pack's hash, checks that the stored
 * address answers with a zip content type, and sends the update only when it does.
 */
package itemsadder.block;

import dev.lone.itemsadder.Main;
import dev.lone.itemsadder.resourcepack.ResourcePackManager;

import java.awt.Color;
import java.io.File;
import java.net.HttpURLConnection;
import java.util.Date;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.format.TextColor;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.Nullable;

public abstract class ProxyPackHost extends ResourcePackHost {
    /**
     * Holds accepted-privacy and pack_url, so an accepted policy and the last upload address
     * survive restarts.
     */
    public final ConfigFile config;

    private final String privacyUrl;
    private final String providerName;
    private PrivacyCommandListener listener;
    private PackUploader uploader;
    private boolean privacyAccepted;
    /**
     * Set while a prompt is out; the listener reacts to answers only while it is true.
     */
    public boolean awaitingPrivacyAnswer = false;
    /**
     * True when the last upload returned no URL; hostPack then skips the setup help for a missing
     * URL.
     */
    public boolean uploadFailed = false;

    public ProxyPackHost(Plugin plugin, String displayName, ResourcePackManager packManager, String privacyURL, String fileName) {
        super(plugin, packManager);
        this.config = new ConfigFile(plugin, true, "storage" + File.separator + "cache" + File.separator + "various" + File.separator + fileName + ".yml", false, false, false, null);
        this.privacyUrl = privacyURL;
        this.providerName = displayName;
        this.privacyAccepted = config.getBoolean("accepted-privacy", false);
        // Created only when no acceptance is stored, so a host whose policy was accepted never
        // intercepts the answer commands.
        if (!privacyAccepted) {
            listener = new PrivacyCommandListener(plugin, this);
        }
    }

    public void setUploader(PackUploader availableRepo) {
        uploader = availableRepo;
    }

    @Override
    public String getName() {
        return providerName;
    }

    @Override
    public void sendNotConfigured(CommandSender sender) {
        PluginLogger.sendError(sender, ChatColor.RED + "[Pack] You have to run " + ChatColor.YELLOW + "/iazip" + ChatColor.RED + " command which will compress and upload the pack online automatically.");
        PluginLogger.sendError(sender, ChatColor.RED + "[Pack] Then you have to accept the privacy policy.");
        PluginLogger.sendError(sender, ChatColor.RED + "[Pack] Please read the wiki for more information: " + ChatColor.AQUA + "https://wiki.example/ia-complete-install");
    }

    @Override
    public void refreshPack() {
        // Unregisters the privacy listener if one was created.
        if (listener != null) listener.disable();
    }

    @Override
    public boolean isAllowed(CommandSender sender) {
        if (privacyAccepted) return true;
        // Each refused call raises the pending flag and repeats the prompt on the console. A
        // player sender also gets the clickable version.
        awaitingPrivacyAnswer = true;
        sendPrivacyPrompt(Bukkit.getConsoleSender(), true);
        if (sender instanceof Player) {
            sendPrivacyMessage((Player) sender);
        }
        return false;
    }

    @Override
    public void sendPack(Player player) {
        // Without acceptance or a stored URL the player only sees the setup help.
        if (!privacyAccepted || isUrlEmpty()) {
            sendNotConfigured(player);
            return;
        }
        if (canApply(player)) {
            sendPopup(player);
        }
    }

    @Override
    public void onPlayerJoin(PlayerJoinEvent event) {
        // Joins are ignored entirely until the policy is accepted.
        if (!privacyAccepted) return;
        super.onPlayerJoin(event);
    }

    @Nullable
    @Override
    public String getUrl() {
        String cachedUrl = config.getString("pack_url", null);
        if (cachedUrl != null && !cachedUrl.isEmpty()) {
            if (!cachedUrl.startsWith("http://") && !cachedUrl.startsWith("https://")) {
                cachedUrl = "http://" + cachedUrl;
            }
            return cachedUrl;
        }
        return null;
    }

    @Override
    public void onPlayerReady(@Nullable Player player) {
        // Without acceptance no upload starts, and the prompt goes to the given sender instead.
        if (!privacyAccepted) {
            sendPrivacyPrompt(player, false);
            return;
        }
        PluginLogger.log(ChatColor.GREEN + "[Pack] Resource pack successfully compressed. Uploading...");
        uploadPack(player);
    }

    private void uploadPack(Player player) {
        // Uploads the pack held by the manager's dispatcher. Only a non-null result replaces
        // pack_url, which is saved and reloaded so getUrl sees it. A null result keeps the old URL
        // but sets uploadFailed.
        String url = uploader.upload(resourcePack.packDispatcher, player);
        if (url != null) {
            config.set("pack_url", url);
            config.save();
            config.reload();
        }
        uploadFailed = url == null;
    }

    @Override
    public void hostPack(@Nullable Runnable then, CommandSender sender) {
        hostingCache = null;
        // A running upload or missing acceptance ends hosting silently, without running then.
        if (uploader.isBusy()) return;
        if (!privacyAccepted) {
            return;
        }
        if (handleHostingCheck(true, sender)) {
            return;
        }

        // Stops with a reminder when there is no built pack to hash.
        if (!ItemRegistry.getInstance().resourcePackManager.packDispatcher.packExists()) {
            sendInstallReminder(sender);
            return;
        }

        // The hash comes from the local pack, not from the download, and is saved before the URL
        // is checked.
        hash = resourcePack.packDispatcher.getPackHash();
        saveHash(hash);
        String url = getUrl();
        if (url != null && !url.isEmpty()) {
            try {
                HttpURLConnection connection;
                this.ready = true;
                connection = openConnection(url);
                if (connection != null) {
                    String contentType = connection.getContentType();
                    long lastEdit = connection.getLastModified();

                    // Only a non-zip type can set invalidUrl, and a true value from earlier is
                    // kept; the body is never read.
                    if (!invalidUrl) invalidUrl = !isZipMime(contentType);
                    connection.disconnect();
                    // A Last-Modified of 0 means the server sent none, so the suffix is left out;
                    // otherwise it is ', LastEdit: ' plus the formatted time.
                    String lastEditStr = lastEdit != 0 ? ", LastEdit: " + PathUtils.formatDate(new Date(lastEdit)) : "";
                    if (invalidUrl) {
                        PluginLogger.sendInfo(sender, ChatColor.RED + "[Pack] Resourcepack URL is not valid, not a zip file (" + getName() + "). Type: " + contentType + lastEditStr + " URL: " + url);
                    } else {
                        PluginLogger.sendInfo(sender, ChatColor.GREEN + "[Pack] Resourcepack URL is valid (" + getName() + ")" + lastEditStr + ". URL: " + url);
                    }
                } else {
                    invalidUrl = true;
                }
            } catch (Exception e) {
                PluginLogger.sendInfo(sender, ChatColor.RED + "[Pack] Resourcepack URL is not valid. Please check config.yml. URL: " + url);
                invalidUrl = true;
                e.printStackTrace();
            }
            this.ready = false;
            if (!invalidUrl) {
                sendPackUpdate();
                printInfo(sender);
            }

            // then runs whether or not the URL passed the check.
            if (then != null) then.run();
        } else {
            // After a failed upload the setup help is skipped, because the missing URL comes from
            // that failure; invalidUrl is set either way.
            if (!uploadFailed) sendNotConfigured(sender);
            invalidUrl = true;
            if (then != null) then.run();
        }
    }

    public void answerPrivacy(CommandSender sender, boolean accept) {
        // Clears both in-progress flags, then stores the answer so it holds across restarts. On
        // accept, zipPack starts compression again. After a decline, the listener stays idle until
        // isAllowed raises the pending flag again.
        ZipPackCommand.compressing = false;
        CompressionUtils.reloading = false;
        awaitingPrivacyAnswer = false;
        privacyAccepted = accept;
        config.set("accepted-privacy", accept);
        config.save();
        config.reload();
        if (accept) {
            PluginLogger.sendLocalized(sender, "hosting-privacy-policy-accepted");
            PluginLogger.sendLocalized(sender, "compressing-resourcepack");
            ZipPackCommand.zipPack(sender);
        } else {
            PluginLogger.sendLocalized(sender, "hosting-privacy-policy-declined");
        }
    }

    /**
     * newLines pads the prompt with four blank prefixed lines above and below; the message gets
     * {privacy_url} and {provider} filled in.
     */
    private void sendPrivacyPrompt(CommandSender sender, boolean newLines) {
        if (newLines) {
            PluginLogger.sendPrefixed(sender, ChatColor.RED + " ");
            PluginLogger.sendPrefixed(sender, ChatColor.RED + " ");
            PluginLogger.sendPrefixed(sender, ChatColor.RED + " ");
            PluginLogger.sendPrefixed(sender, ChatColor.RED + " ");
        }
        PluginLogger.sendLocalizedWith(sender, "hosting-privacy-policy-ask", text -> text.replace("{privacy_url}", privacyUrl).replace("{provider}", getName()));
        if (newLines) {
            PluginLogger.sendPrefixed(sender, ChatColor.RED + " ");
            PluginLogger.sendPrefixed(sender, ChatColor.RED + " ");
            PluginLogger.sendPrefixed(sender, ChatColor.RED + " ");
            PluginLogger.sendPrefixed(sender, ChatColor.RED + " ");
        }
    }

    private void sendPrivacyMessage(Player player) {
        // Builds a chat message with the policy address as a link that opens it, plus two lines
        // that run /acceptprivacy or /declineprivacy when clicked.
        Component message =
                ComponentConverter.toComponent(Main.langFile.getMessage("hosting-privacy-policy-title"))
                        .append(ComponentConverter.toComponent(Main.langFile.getMessage("hosting-privacy-policy-content")))
                        .append(Component.newline())
                        .append(Component.text(privacyUrl).color(TextColor.color(Color.CYAN.getRGB())).clickEvent(ClickEvent.clickEvent(ClickEvent.Action.OPEN_URL, privacyUrl)))
                        .append(Component.newline())
                        .append(Component.text("ACCEPT (/acceptprivacy)").color(TextColor.color(Color.GREEN.getRGB())).clickEvent(ClickEvent.clickEvent(ClickEvent.Action.RUN_COMMAND, "/acceptprivacy")))
                        .append(Component.newline())
                        .append(Component.text("DECLINE (/declineprivacy)").color(TextColor.color(Color.RED.getRGB())).clickEvent(ClickEvent.clickEvent(ClickEvent.Action.RUN_COMMAND, "/declineprivacy")));

        ComponentConverter.getAudiences().player(player).sendMessage(message);
    }
}
