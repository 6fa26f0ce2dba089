/*
 * Serves a pack the administrator uploads elsewhere, reading its address from the external-host
 * url setting in config.yml. getUrl normalises that address. hostPack opens it and compares the
 * Last-Modified time or ETag with the stored tag. It then either reuses the stored hash or
 * downloads the whole file to hash it and checks its content type. The ready and invalidUrl fields
 * carry the result of the check, and only a valid URL leads to sendPackUpdate, clearCache and
 * printInfo.
 */
package itemsadder.block;

import dev.lone.itemsadder.Main;
import dev.lone.itemsadder.resourcepack.ResourcePackManager;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Date;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.Nullable;

public class ExternalPackHost extends ResourcePackHost {
    public ExternalPackHost(Plugin plugin, ResourcePackManager resourcePack) {
        super(plugin, resourcePack);
    }

    @Override
    public String getName() {
        return "external";
    }

    @Override
    public void sendNotConfigured(CommandSender sender) {
        // Lists the manual steps this mode expects: compress with /iazip, upload, paste the URL
        // into config.yml, then reload.
        PluginLogger.sendError(sender, ChatColor.RED + "[Pack] You have to run " + ChatColor.YELLOW + "/iazip" + ChatColor.RED + " command which will compress the pack.");
        PluginLogger.sendError(sender, ChatColor.RED + "[Pack] - upload the pack on a supported website and get the URL.");
        PluginLogger.sendError(sender, ChatColor.RED + "[Pack] - copy the URL into the config.yml file");
        PluginLogger.sendError(sender, ChatColor.RED + "[Pack] - run /iareload");
        PluginLogger.sendError(sender, ChatColor.RED + "[Pack] More info on resourcepack hosting websites here: " + ChatColor.AQUA + "https://wiki.example/ia-external-host");
    }

    /**
     * Nothing to release, since this host keeps no server or listener.
     */
    @Override
    public void refreshPack() {
    }

    @Nullable
    @Override
    public String getUrl() {
        String configUrl = Main.configFile.getString("resource-pack.hosting.external-host.url");
        if (configUrl != null && !configUrl.isEmpty()) {
            // Turn share links into direct download links
            if (configUrl.endsWith("dl=0")) {
                configUrl = configUrl.replace("dl=0", "raw=1");
            } else if (configUrl.endsWith("dl=1")) {
                configUrl = configUrl.replace("dl=1", "raw=1");
            }

            if (!configUrl.startsWith("http://") && !configUrl.startsWith("https://")) {
                configUrl = "http://" + configUrl;
            }
            return configUrl;
        }
        return null;
    }

    @Override
    public void sendPack(Player player) {
        if (!canApply(player)) return;
        // Checks the active strategy's URL rather than calling this host's getUrl.
        if (resourcePack.hostStrategy.isUrlEmpty()) {
            sendNotConfigured(player);
            return;
        }
        sendPopup(player);
    }

    @Override
    public void hostPack(@Nullable Runnable then, CommandSender sender) {
        hostingCache = null;
        // A true result from the base check ends hosting here, before any network access and
        // without running then.
        if (handleHostingCheck(true, sender)) {
            return;
        }
        String url = getUrl();
        if (url == null || url.isEmpty()) {
            PluginLogger.sendInfo(sender, ChatColor.RED + "[Pack] No URL set. Please upload your pack and set the 'url' in config.yml");
            // Returns without running then.
            invalidUrl = true;
            return;
        }
        PluginLogger.sendInfo(sender, ChatColor.AQUA + "[Pack] Checking resourcepack url: " + url);
        try {
            HttpURLConnection connection;
            // ready stays true while the remote check runs and is reset on every later path,
            // including the early return on an unchanged tag.
            this.ready = true;
            connection = openConnection(url);
            if (connection != null) {
                long lastEdit = connection.getLastModified();
                String uncertainModifiedTag;

                // HttpURLConnection reports 0 when no Last-Modified header is sent, so the ETag
                // header is used instead. Otherwise the time in milliseconds, e.g. 1700000000000,
                // becomes the tag string '1700000000000'.
                if (lastEdit == 0) {
                    uncertainModifiedTag = connection.getHeaderField("etag");
                    PluginLogger.sendInfo(sender, ChatColor.AQUA + "[Pack] ETag: " + uncertainModifiedTag);
                } else {
                    uncertainModifiedTag = Long.toString(lastEdit);
                    PluginLogger.sendInfo(sender, ChatColor.AQUA + "[Pack] LastEdit: " + PathUtils.formatDate(new Date(lastEdit)));
                }

                String lastEtag = getLastEtag();
                String lastHash = getLastHash();
                // Same tag as last time and a stored hash means the download is skipped and the
                // old hash reused. This path returns before saveHash, sendPackUpdate and
                // printInfo, so no update is sent to players.
                if (lastEtag != null && lastHash != null && lastEtag.equals(uncertainModifiedTag)) {
                    PluginLogger.sendInfo(sender, ChatColor.GREEN + "[Pack] URL should be valid. Remote file didn't change. Skipped hash calculation.");
                    hash = lastHash;
                    connection.disconnect();
                    ready = false;
                    invalidUrl = false;
                    if (then != null) then.run();
                    return;
                }

                String contentType = connection.getContentType();
                // With this setting on, the content type is ignored and the URL counts as valid.
                if (ItemsAdderSettings.skipUrlFileTypeCheck) {
                    PluginLogger.sendInfo(sender, ChatColor.YELLOW + "[Pack] Skipped file type checking, this may cause resourcepack apply loop and other issues if the file is not valid. DON'T ASK FOR SUPPORT!");
                    invalidUrl = false;
                } else {
                    boolean isZip = isZipMime(contentType);
                    if (!isZip) {
                        PluginLogger.sendInfo(sender, ChatColor.RED + "[Pack] URL is not a zip file (" + getName() + "). Type: " + contentType + " URL: " + url);
                    }
                    // This can only raise invalidUrl; a true value from earlier is kept even when
                    // the type is a zip.
                    if (!invalidUrl)
                        invalidUrl = !isZip;
                }

                // Reads the whole remote file to hash it. The connection is closed even if reading
                // fails, and the new tag is saved only after hashing succeeds.
                try (InputStream inputStream = connection.getInputStream()) {
                    hash = computeSha1(inputStream);
                } finally {
                    connection.disconnect();
                }
                saveEtag(uncertainModifiedTag);

                if (invalidUrl) {
                    PluginLogger.sendInfo(sender, ChatColor.RED + "[Pack] URL is not valid (" + getName() + "). Type: " + contentType + " URL: " + url);
                } else {
                    PluginLogger.sendInfo(sender, ChatColor.GREEN + "[Pack] URL is valid (" + getName() + "). URL: " + url);
                }
            } else {
                invalidUrl = true;
            }
        } catch (FileNotFoundException e) {
            // HttpURLConnection throws FileNotFoundException here for a not-found response from
            // the server.
            PluginLogger.sendInfo(sender, ChatColor.RED + "[Pack] No resourcepack found in this URL. It was probably deleted. URL: " + url);
            e.printStackTrace();
            invalidUrl = true;

        } catch (Exception e) {
            PluginLogger.sendInfo(sender, ChatColor.RED + "[Pack] URL is not valid. Please check config.yml. URL: " + url);
            e.printStackTrace();
            invalidUrl = true;
        }

        // Reached on every path except the early returns, including failures, so hash is saved
        // even when the URL was rejected.
        this.saveHash(hash);
        this.ready = false;
        if (!invalidUrl) {
            sendPackUpdate();
        }

        // then runs for valid and invalid results alike, before the cache is cleared and the info
        // printed.
        if (then != null) then.run();

        if (!invalidUrl) {
            clearCache();
            printInfo(sender);
        }
    }


}
