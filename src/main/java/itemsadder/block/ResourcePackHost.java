/*
 * Base for the ways the resource pack reaches players. It keeps a hosting-setup flag that is
 * computed once and reused, a ready flag and an invalid-URL flag, and the pack hash. Join handling
 * and canApply run their checks in a fixed order: pack generation, hosting setup, URL validity,
 * then the player's pack status. Each failing check messages the player or logs and stops early.
 * The hash, URL and ETag from the last hosting are saved to a cache file. Static helpers open URLs
 * and follow redirects, compute SHA-1 hex digests and print pack info.
 */
package itemsadder.block;

import static org.bukkit.ChatColor.AQUA;
import static org.bukkit.ChatColor.GOLD;
import static org.bukkit.ChatColor.GRAY;
import static org.bukkit.ChatColor.GREEN;
import static org.bukkit.ChatColor.RED;
import static org.bukkit.ChatColor.YELLOW;

import beer.devs.fastnbt.nms.Version;

import dev.lone.itemsadder.Main;
import dev.lone.itemsadder.resourcepack.ResourcePackStatus;
import dev.lone.itemsadder.resourcepack.ResourcePackManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.Nullable;

public abstract class ResourcePackHost {
    final Plugin plugin;
    public final ResourcePackManager resourcePack;

    /**
     * Stays null until the first handleHostingCheck. After that it holds whether hosting still
     * needs setting up.
     */
    protected Boolean hostingCache;
    private final ConfigFile cache;
    public boolean ready;
    public boolean invalidUrl;
    protected String hash;

    public ResourcePackHost(Plugin plugin, ResourcePackManager resourcePack) {
        this.plugin = plugin;
        this.resourcePack = resourcePack;
        // Cache file that keeps the last URL, hash and ETag between runs.
        this.cache = new ConfigFile(plugin, true, "storage/cache/various/resourcepacks.yml", false);
    }

    abstract public String getName();

    public void sendNotConfigured(CommandSender sender) {
        PluginLogger.sendError(sender, "Pack hosting not configured. Please read the tutorials.");
    }

    public void onPlayerReady(@Nullable Player p) {}

    /**
     * If applyPackBeforeJoin is set, the server pack is set to the current URL and hash; otherwise
     * any server pack is cleared.
     */
    void sendPackUpdate() {
        if (ItemsAdderSettings.applyPackBeforeJoin) {
            ResourcePackService.getSender().setServerPack(getUrl(), ItemsAdderSettings.resourcePackUuid, hash, ItemsAdderSettings.kickOnPackDecline, ComponentConverter.deserialize("1337"));
        } else {
            ResourcePackService.getSender().clearServerPack();
        }
    }

    public abstract void refreshPack();

    public abstract void hostPack(@Nullable Runnable then, CommandSender sender);

    @Nullable
    public abstract String getUrl();

    public boolean isAllowed(CommandSender sender) {
        return true;
    }

    public abstract void sendPack(Player player);

    /**
     * Returns the number of players online at the moment of the call, each of whom was sent the
     * pack.
     */
    public int sendPackToAll() {
        Collection<? extends Player> players = Bukkit.getOnlinePlayers();
        players.forEach(this::sendPack);
        return players.size();
    }

    public void onPlayerJoin(PlayerJoinEvent event) {
        // An operator who gets the setup message returns here, before the auto-apply steps run.
        if (event.getPlayer().isOp() && this.handleHostingCheck(true, event.getPlayer())) {
            return;
        }

        if (!ItemsAdderSettings.autoApplyPack) return;

        if (resourcePack.hostStrategy.invalidUrl) {
            PluginLogger.error("[!] Resourcepack invalid url, can't apply to player: " + this.getUrl());
            return;
        }

        // The pack is sent after a delay only when it is generated and ready is false; in every
        // other case the player is kicked with the not-ready message.
        if (resourcePack.packDispatcher.generated && !this.ready) {
            sendPackDelayed(event.getPlayer());
        } else {
            event.getPlayer().kickPlayer(Main.langFile.getText("resourcepack-not-ready"));
        }
    }

    /**
     * Runs asynchronously after applyOnJoinDelayTicks, and skips players who have left in the
     * meantime.
     */
    public void sendPackDelayed(Player p) {
        Bukkit.getServer().getScheduler().runTaskLaterAsynchronously(plugin, () -> {
            if (p == null || !p.isOnline()) return;
            sendPack(p);
        }, ItemsAdderSettings.applyOnJoinDelayTicks);
    }

    /**
     * The checks run in order: pack generated, hosting set up (this may send the setup message),
     * URL valid, then the player's status. A player whose status is already SERVER_SENT gets
     * false.
     */
    public boolean canApply(Player player) {
        if (!resourcePack.packDispatcher.generated) {
            PluginLogger.sendPrefixed(player, Main.langFile.getText("resourcepack-not-ready"));
            return false;
        }

        if (this.handleHostingCheck(true, player)) {
            return false;
        }

        if (this.invalidUrl) {
            PluginLogger.error("[!] Resourcepack invalid url, can't apply to player: " + resourcePack.hostStrategy.getUrl());
            PluginLogger.sendPrefixed(player, Main.langFile.getText("resourcepack-error"));
            return false;
        }

        ResourcePackStatus state = resourcePack.getStatus(player);
        if (state == ResourcePackStatus.SERVER_SENT)
            return false;

        return true;
    }

    /**
     * Players with the bypass-kick permission are never kicked for declining, even when
     * kickOnPackDecline is on.
     */
    void sendPopup(Player player) {
        ResourcePackService.sendPack(
            player, this.getUrl(), ItemsAdderSettings.resourcePackUuid, this.hash,
            ItemsAdderSettings.kickOnPackDecline && !player.hasPermission("ia.resourcepack.bypasskick"),
            Main.langFile.getTextFor("resourcepack-popup-message", player)
        );
    }

    // Whether pack hosting still needs to be set up; optionally sends the setup message.
    public boolean handleHostingCheck(boolean sendWelcome, @Nullable CommandSender sender) {
        // The result is computed once, and nothing in this class resets it; a NoPackHost strategy
        // always counts as set up.
        if (hostingCache == null) {
            if (resourcePack.hostStrategy instanceof NoPackHost) {
                hostingCache = false;
                return false;
            }

            String url = this.getUrl();
            // Setup is still needed when the strategy is UnknownHost or the URL is null or empty.
            hostingCache = resourcePack.hostStrategy instanceof UnknownHost || url == null || url.isEmpty();
        }

        if (hostingCache && sendWelcome) {
            sendWelcome(sender);
        }

        return hostingCache;
    }

    /**
     * Returns true when hosting still needs setting up, the same value handleHostingCheck returns,
     * without sending the setup message.
     */
    public boolean isHosted() {
        return handleHostingCheck(false, null);
    }

    public boolean isUrlEmpty() {
        String url = this.getUrl();
        return url == null || url.isEmpty();
    }

    /**
     * Removes each key that getKeys("") returns, then writes the file.
     */
    void clearCache() {
        cache.getKeys("").forEach(cache::remove);
        cache.save();
    }

    /**
     * Any failure is logged and swallowed, so hosting goes on even if the cache cannot be written.
     */
    void saveHash(String hash) {
        // Storage cache
        try {
            cache.set("last_url", this.getUrl());
            cache.set("last_hash", hash);
            cache.save();
        } catch (Throwable e) {
            PluginLogger.error("Failed to save resourcepack hash to cache file.", e);
        }
    }

    void saveEtag(String etag) {
        cache.set("last_etag", etag);
        cache.save();
    }

    @Nullable
    String getLastEtag() {
        return cache.getString("last_etag");
    }

    @Nullable
    String getLastHash() {
        return cache.getString("last_hash");
    }

    /**
     * Returns null when the connection fails. Reading the response code sends the request, so the
     * returned connection has already been answered.
     */
    @Nullable
    public static HttpURLConnection openConnection(String url) throws IOException {
        URL original = new URL(url);
        HttpURLConnection connection = (HttpURLConnection) original.openConnection();
        // Mask as normal browser
        connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 6.1; en-GB;     rv:1.9.2.13) Gecko/20101203 Firefox/3.6.13 (.NET CLR 3.5.30729)");

        try {
            int status = connection.getResponseCode();
            // A 301, 302 or 303 is followed by calling this method again on the Location header.
            // There is no limit on the number of hops.
            if (isRedirect(status)) {
                String newUrl = connection.getHeaderField("Location");
                if (newUrl.startsWith("/")) {
                    newUrl = original.getProtocol() + "://" + original.getAuthority() + newUrl;
                }
                PluginLogger.log("[Pack] Original request URL: '" + url + "' redirected to: '" + newUrl + "'");

                return openConnection(newUrl);
            }
        } catch (Exception e) {
            if (e instanceof UnknownHostException) {
                PluginLogger.error("[Pack] Can't connect to " + url + ". Error: " + e);
            } else {
                e.printStackTrace();
            }

            return null;
        }

        return connection;
    }

    public static boolean isRedirect(int responseCode) {
        return responseCode != HttpURLConnection.HTTP_OK && (
            responseCode == HttpURLConnection.HTTP_MOVED_TEMP
                || responseCode == HttpURLConnection.HTTP_MOVED_PERM
                || responseCode == HttpURLConnection.HTTP_SEE_OTHER);
    }

    /**
     * Reads the stream to its end in 2048-byte chunks and returns the digest as lowercase hex, 40
     * characters for SHA-1's 20 bytes.
     */
    public static String computeSha1(InputStream input) throws IOException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-1");
        byte[] buffer = new byte[2048];

        int bytesRead;
        while((bytesRead = input.read(buffer)) != -1) {
            digest.update(buffer, 0, bytesRead);
        }

        byte[] hash = digest.digest();
        StringBuilder sb = new StringBuilder();
        byte[] bytes = hash;
        int length = hash.length;

        for(int i = 0; i < length; ++i) {
            byte b = bytes[i];
            // Masking with 255 turns a negative byte such as -1 into 255, giving "ff" and not a
            // sign-extended value.
            String hex = Integer.toHexString(255 & b);
            // One-digit values get a leading zero, so the byte 10 becomes "0a" and every byte
            // takes two characters.
            if (hex.length() == 1) {
                sb.append('0');
            }

            sb.append(hex);
        }

        return sb.toString();
    }

    public static boolean isZipMime(String contentType) {
        return contentType.equals("application/zip") || contentType.equals("application/x-zip-compressed");
    }

    /**
     * Console senders get the same report through the logger.
     */
    public static void printInfo(CommandSender sender) {
        if (sender instanceof ConsoleCommandSender) {
            printInfoToConsole();
            return;
        }

        int maxMb = ReflectionUtil.getLimit();

        PluginLogger.sendPlain(sender, GOLD + "ResourcePack");
        PluginLogger.sendPlain(sender, YELLOW + " - Path: " + AQUA + ItemRegistry.getInstance().resourcePackManager.packDispatcher.getPackPath());
        if (!(ItemRegistry.getInstance().resourcePackManager.hostStrategy instanceof NoPackHost)) {
            PluginLogger.sendPlain(sender, YELLOW + " - URL: " + AQUA + ItemRegistry.getInstance().resourcePackManager.hostStrategy.getUrl());
        }
        // Pack size as a truncated percentage of the limit; for example, a 25 MiB pack with a 100
        // MB limit gives 25.
        int size = (int) ((double)ItemRegistry.getInstance().resourcePackManager.packDispatcher.getPackLength() / (maxMb * 1024 * 1024) * 100.0);
        PluginLogger.sendPlain(sender, YELLOW + " - Size: " + AQUA + ItemRegistry.getInstance().resourcePackManager.packDispatcher.getPackSizeDisplay() + YELLOW + "/" + AQUA + maxMb + " MB " + GRAY + "(" + size + "%)");
    }

    public static void printInfoToConsole() {
        int maxMb = ReflectionUtil.getLimit();

        PluginLogger.log(GOLD + "ResourcePack");
        PluginLogger.log(YELLOW + " - Path: " + AQUA + ItemRegistry.getInstance().resourcePackManager.packDispatcher.getPackPath());
        if (!(ItemRegistry.getInstance().resourcePackManager.hostStrategy instanceof NoPackHost)) {
            PluginLogger.log(YELLOW + " - Download: " + AQUA + ItemRegistry.getInstance().resourcePackManager.hostStrategy.getUrl());
        }
        int size = (int) ((double)ItemRegistry.getInstance().resourcePackManager.packDispatcher.getPackLength() / (maxMb * 1024 * 1024) * 100.0);
        PluginLogger.log(YELLOW + " - Size: " + AQUA + ItemRegistry.getInstance().resourcePackManager.packDispatcher.getPackSizeDisplay() + YELLOW + "/" + AQUA + maxMb + " MB " + GRAY + "(" + size + "%)");
    }

    public static void sendWelcome(CommandSender sender) {
        // On 1.21.6 and later, a player sender also gets the dialog opened before the chat lines.
        if (Version.isAtLeast(Version.v1_21_6) && sender instanceof Player player) {
            MessageFacade.getService().open(player);
        }

        sender.sendMessage(" ");
        sender.sendMessage(" ");
        sender.sendMessage(YELLOW + "Welcome! Thanks for buying ItemsAdder! " + RED + "<3");
        sender.sendMessage(YELLOW + "Before using the plugin you have to finish installation (it's easy).");
        sender.sendMessage(YELLOW + "Resourcepack hosting: " + AQUA + "https://docs.example/host-pack");
        sender.sendMessage(GREEN + "Have fun! :D");
        sender.sendMessage(" ");
        sender.sendMessage(" ");
    }

    protected static void sendInstallReminder(CommandSender sender) {
        sender.sendMessage(" ");
        sender.sendMessage(" ");
        sender.sendMessage(YELLOW + "Before using the plugin you have to run /iazip command to generate the resourcepack.");
        sender.sendMessage(" ");
        sender.sendMessage(" ");
    }
}
