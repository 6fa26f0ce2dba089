/*
 * Checks for newer releases of the plugin off the main thread and reports the outcome through one
 * of two callbacks. It fetches an update list for the resource, finds the running version in it,
 * and compares that entry's ID with the first entry's ID. When the running version is not listed,
 * parseVersion and compareVersions compare the two version strings field by field instead. Any
 * failure, from the network to malformed JSON, is only logged as a warning, and neither callback
 * runs.
 */
package dev.lone.itemsadder;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;

public class UpdateChecker {
    /**
     * Ordered from lowest to highest; a release type ranks by its index here, so a beta sorts
     * below an rc.
     */
    private static final List<String> releaseTypes = Arrays.asList("alpha", "beta", "rc", "release", "hotfix");

    private final JavaPlugin plugin;
    private final int resourceId;
    private final String currentVersion;

    public UpdateChecker(JavaPlugin plugin, int resourceId, @NotNull String currentVersion) {
        this.plugin = plugin;
        this.resourceId = resourceId;
        this.currentVersion = currentVersion;
    }

    /**
     * Both callbacks run on the asynchronous task thread, not the main server thread.
     */
    public void checkForUpdates(Consumer<UpdateCheckResult> onUpdate, Consumer<UpdateCheckResult> onUpToDate) {
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            try {
                // The base URL comes from the plugin config key update-checker-url, with a
                // built-in default, and the resource ID is appended directly.
                URL url = new URL(Main.configFile.getString("update-checker-url", "https://api.polymart.org/v1/getResourceUpdates?resource_id=") + resourceId);
                try (InputStream is = url.openStream();
                     InputStreamReader reader = new InputStreamReader(is)) {
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    JsonObject response = json.getAsJsonObject("response");

                    if (!response.get("success").getAsBoolean()) {
                        plugin.getLogger().warning("Update check failed: API returned error.");
                        return;
                    }

                    JsonArray updates = response.getAsJsonArray("updates");
                    if (updates == null || updates.isEmpty()) {
                        plugin.getLogger().warning("Update check failed: No updates found.");
                        return;
                    }

                    // The first entry is taken as the latest release.
                    JsonObject latest = updates.get(0).getAsJsonObject();
                    int latestId = latest.get("id").getAsInt();
                    String latestVersion = latest.get("version").getAsString();
                    String latestTitle = latest.get("title").getAsString();
                    long latestTime = latest.get("time").getAsLong();

                    // Position counts the entries before the running version's entry; with updates
                    // [3.0, 2.9, 2.8] and 2.9 running, the result is outdated with position 1.
                    int position = 0;
                    for (JsonElement updateElement : updates) {
                        JsonObject update = updateElement.getAsJsonObject();
                        if (update.get("version").getAsString().equals(currentVersion)) {
                            // The loop returns at the first entry whose version string matches, so
                            // only that entry's ID is compared.
                            if (update.get("id").getAsInt() != latestId) {
                                // User is outdated, call the update handler
                                UpdateCheckResult updateCheckResult = new UpdateCheckResult(latestVersion, latestTitle, latestTime, latestId, position);
                                onUpdate.accept(updateCheckResult);
                            } else {
                                // User is up-to-date
                                UpdateCheckResult updateCheckResult = new UpdateCheckResult(latestVersion, latestTitle, latestTime, latestId, 0);
                                onUpToDate.accept(updateCheckResult);
                            }
                            return;
                        }
                        position++;
                    }

                    // User's version is not found in the list of updates, let's compare the most recent update with the current version
                    UpdateCheckResult updateCheckResult = new UpdateCheckResult(latestVersion, latestTitle, latestTime, latestId, position);
                    // Only a strictly older running version counts as outdated; equal or newer
                    // versions go to onUpToDate.
                    if (compareVersions(currentVersion, latestVersion) < 0) {
                        onUpdate.accept(updateCheckResult);
                    } else {
                        onUpToDate.accept(updateCheckResult);
                    }
                }
            } catch (Exception e) {
                plugin.getLogger().warning("Update check error: " + e.getMessage());
            }
        });
    }

    /**
     * Compares the dotted number first, then the release type rank, then the build. For example,
     * 1.2-beta-3 against 1.2.0 ties on the numbers, then beta ranks below release, so the result
     * is negative.
     */
    private int compareVersions(String currentVersionStr, String latestVersionStr) {
        VersionInfo currentVersion = parseVersion(currentVersionStr);
        VersionInfo latestVersion = parseVersion(latestVersionStr);

        int result = compareNumericParts(currentVersion.versionNumber, latestVersion.versionNumber);
        if (result != 0) return result;

        // parseReleaseType only returns names from releaseTypes, so indexOf never gives -1 here.
        result = Integer.compare(releaseTypes.indexOf(currentVersion.releaseType), releaseTypes.indexOf(latestVersion.releaseType));
        if (result != 0) return result;

        return Integer.compare(currentVersion.build, latestVersion.build);
    }

    private VersionInfo parseVersion(String versionStr) {
        // The limit of 3 keeps any later hyphens inside the build part, so 1.0-beta-2-x gives
        // build text 2-x, which parses as 2.
        String[] parts = versionStr.split("-", 3);
        String versionNumber = parts[0];
        String releaseType = "release"; // if not specified, assume its a release.
        int build = 0; // if not specified, assume build 0

        if (parts.length >= 2) releaseType = parseReleaseType(parts[1]);
        if (parts.length == 3) build = parseNumber(parts[2]);

        return new VersionInfo(versionNumber, releaseType, build);
    }

    private int compareNumericParts(String num1, String num2) {
        String[] parts1 = num1.split("\\.");
        String[] parts2 = num2.split("\\.");

        // Missing parts count as zero, so 1.2 and 1.2.0 compare equal.
        int maxLength = Math.max(parts1.length, parts2.length);
        for (int i = 0; i < maxLength; i++) {
            int part1 = i < parts1.length ? parseNumber(parts1[i]) : 0;
            int part2 = i < parts2.length ? parseNumber(parts2[i]) : 0;
            if (part1 != part2) return Integer.compare(part1, part2);
        }

        return 0;
    }

    private int parseNumber(String str) {
        try {
            // Non-digits are stripped first, so 3a gives 3; text with no digits, or a value too
            // large for an int, falls back to 0.
            return Integer.parseInt(str.replaceAll("[^0-9]", ""));
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Checks run in the listed order and the first substring match wins, so a segment such as
     * beta2 maps to beta; unmatched text counts as a release.
     */
    private String parseReleaseType(String versionString) {
        versionString = versionString.toLowerCase();

        if (versionString.contains("alpha")) return "alpha";
        if (versionString.contains("beta")) return "beta";
        if (versionString.contains("rc")) return "rc";
        if (versionString.contains("release")) return "release";
        if (versionString.contains("hotfix")) return "hotfix";

        return "release"; // if not specified, assume its a release.
    }
}
