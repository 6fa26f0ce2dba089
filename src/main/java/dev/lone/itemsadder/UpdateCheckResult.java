package dev.lone.itemsadder;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The newest update found by UpdateChecker and how many releases the running version is behind.
 */
public class UpdateCheckResult {
    private final String latestVersion;
    private final String title;
    private final long time;
    private final int latestId;
    private final int versionsBehind;

    public UpdateCheckResult(String latestVersion, String title, long time, int latestId, int versionsBehind) {
        this.latestVersion = latestVersion;
        this.title = title;
        this.time = time;
        this.latestId = latestId;
        this.versionsBehind = versionsBehind;
    }

    public String getLatestVersion() {
        return latestVersion;
    }

    /**
     * The API gives the release time in seconds since the epoch.
     */
    public String getReleaseDate() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time * 1000L));
    }

    public int getVersionsBehind() {
        return versionsBehind;
    }
}
