/*
 * Uploads the built resource pack to LobFile and returns the URL it reports, or null on any
 * failure. upload checks the API key, marks the uploader busy and shows a boss bar to the player
 * who started the task. uploadFile sends a multipart POST and feeds its progress into that bar.
 * Errors are logged or sent to the player rather than thrown.
 */
package itemsadder.block;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;

import dev.lone.itemsadder.Main;
import dev.lone.itemsadder.resourcepack.ResourcePackBuilder2;
import dev.lone.itemsadder.utils.json.GsonUtils;

public class LobFileUploader extends PackUploader {

    public LobFileUploader() {
        super("https://lobfile.com/api/v3/upload");
    }

    @Override
    public String upload(final ResourcePackBuilder2 packBuilder, @Nullable Player taskStarter) {
        String apiKey = ApiKeyConfig.api_key;
        // A key shorter than 10 characters counts as missing, so nothing is sent and null is
        // returned before busy is touched.
        if (apiKey == null || apiKey.length() < 10) {
            PluginLogger.error(" ");
            PluginLogger.error(ChatColor.RED + "[Pack] Can't upload the resourcepack.");
            PluginLogger.error(ChatColor.RED + "[Pack] Please specify a api_key for LobFile in secret.yml file.");
            PluginLogger.error(ChatColor.RED + "[Pack] Read more here: https://docs.example/lobfile-userhash");
            PluginLogger.error(" ");
            return null;
        }

        // busy stays true only while the upload runs. The finally block clears it and removes the
        // bar whatever the outcome, exceptions included.
        busy = true;
        PluginLogger.log(ChatColor.AQUA + "[Pack] Uploading resourcepack...");
        // A bar is shown only when a player started the task; console uploads pass a null bar,
        // which the progress callback checks.
        BossBar bar = taskStarter == null ? null : Bukkit.createBossBar("Uploading...", BarColor.GREEN, BarStyle.SEGMENTED_6);
        if (bar != null) {
            bar.setProgress(0D);
            bar.addPlayer(taskStarter);
        }
        try {
            String packUrl = uploadFile(bar, apiKey, packBuilder.getPackFile());

            if (packUrl == null) {
                PluginLogger.log("Pack URL is null.");
                return null;
            }

            if(taskStarter != null)
                PluginLogger.sendLocalizedWith(taskStarter, "resourcepack-uploaded-successfully", m -> m.replace("{url}", packUrl));
            PluginLogger.log(ChatColor.GREEN + "[Pack] Finished uploading resourcepack: " + packUrl);
            return packUrl;

        } catch (Throwable ex) {
            String error = ChatColor.RED + "[Pack] Can't upload the resourcepack automatically to " + this.uploadName + ". Error: " + ex;
            PluginLogger.sendError(taskStarter, error);
            return null;
        } finally {
            busy = false;
            if (bar != null) {
                bar.removeAll();
            }
        }
    }

    private static String uploadFile(BossBar bar, String apiKey, File packFile) throws IOException {
        try (CloseableHttpClient client = HttpClients.createDefault()) {
            // The endpoint comes from the config key, falling back to the same address given to
            // the superclass constructor.
            HttpPost uploadFilePost = new HttpPost(Main.configFile.getString("resource-pack.hosting.lobfile.upload-url", "https://lobfile.com/api/v3/upload"));

            HttpEntity entity = MultipartEntityBuilder.create()
                    .addTextBody("api_key", apiKey)
                    .addPart("file", new FileBody(packFile))
                    .build();

            // The length is read before wrapping so the callback can turn bytes sent into a
            // fraction. A negative (unknown) length or an overshoot is clamped into 0..1.
            long length = entity.getContentLength();
            uploadFilePost.setEntity(new ProgressHttpEntity(entity, uploaded -> {
                if (bar != null) {
                    bar.setTitle(PathUtils.formatSize(uploaded) + " / " + PathUtils.formatSize(length));
                    float uploadProgress = (float) uploaded / length;
                    bar.setProgress(Math.min(Math.max(uploadProgress, 0.0F), 1.0F));
                }
            }));

            HttpEntity responseEntity = null;
            try {
                try (CloseableHttpResponse response = client.execute(uploadFilePost)) {
                    responseEntity = response.getEntity();

                    if (responseEntity == null) return null;

                    // The response must be JSON with a string url field. A missing field or a
                    // non-JSON body lands in the catch and yields null.
                    try {
                        //noinspection DataFlowIssue
                        return GsonUtils.parseJsonObject(EntityUtils.toString(responseEntity, "UTF-8")).get("url").getAsString();
                    } catch (Throwable ex) {
                        PluginLogger.error("Failed to upload resourcepack, invalid server response.", ex);
                        return null;
                    }
                }
            } finally {
                // Consumes the response entity after the response closes, even when parsing
                // failed.
                EntityUtils.consume(responseEntity);
            }
        }
    }
}
