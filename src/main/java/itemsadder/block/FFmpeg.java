/*
 * Finds, downloads and runs an FFmpeg binary that converts audio to Ogg Vorbis and reads media
 * durations. init or initDisabled creates the single static instance. The constructor searches a
 * per-OS subfolder for the binary and test-starts it; if none works, it schedules an asynchronous
 * download that later stores the binary and sets the available flag. convertToOgg and getDuration
 * throw IllegalStateException until that flag is true, so callers check isAvailable, and
 * isDownloading while the background task runs. shutdown clears the flag and the binary reference,
 * so later calls fail the same way.
 */
package itemsadder.block;

import dev.lone.itemsadder.Main;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;
import org.jetbrains.annotations.Nullable;

public class FFmpeg {

    /**
     * Null until init or initDisabled runs, so getInstance can return null before then.
     */
    private static FFmpeg instance;

    public static FFmpeg getInstance() {
        return instance;
    }

    public static void init(File ffmpegFolder) {
        instance = new FFmpeg(ffmpegFolder);
    }
    
    /**
     * Creates an instance that never searches or downloads, leaving isAvailable false.
     */
    public static void initDisabled() {
        instance = new FFmpeg(null);
    }

    /**
     * Cancels a stored download task and drops the binary, but keeps the instance, so getInstance
     * still returns it afterwards.
     */
    public static void shutdown() {
        if (instance != null) {
            instance.available.set(false);
            instance.ffmpegFile = null;
            if (instance.downloadTask != null) {
                instance.downloadTask.cancel();
            }
            instance.downloadTask = null;
        }
    }



    /**
     * Set true only when a usable binary is known, either in the constructor or at the end of a
     * successful background download. It is read and written from both the calling thread and the
     * download thread.
     */
    AtomicBoolean available = new AtomicBoolean(false);
    /**
     * True from the start of a download until the background task ends, whether it succeeded,
     * failed or was cancelled.
     */
    AtomicBoolean downloading = new AtomicBoolean(false);
    @Nullable private File ffmpegFile;
    @Nullable BukkitTask downloadTask;

    /**
     * A null folder disables FFmpeg. Otherwise ensureFFmpeg either sets ffmpegFile right away or
     * schedules a download and returns with ffmpegFile still null.
     */
    public FFmpeg(File ffmpegFolder) {
        if (ffmpegFolder == null) {
            available.set(false);
            return;
        }

        try {
            ensureFFmpeg(ffmpegFolder);
            // When a download was scheduled, ffmpegFile is still null here, so the not-available
            // warning is logged even though the background task may enable FFmpeg later.
            if (ffmpegFile != null) {
                available.set(true);
                PluginLogger.devLog("[Libs] FFmpeg is available at: " + ffmpegFile.getAbsolutePath());
            } else {
                PluginLogger.warn("[Libs] FFmpeg is not available.");
                available.set(false);
            }
        } catch (IOException e) {
            // An unsupported OS or an I/O failure while walking the folder ends up here and leaves
            // FFmpeg disabled.
            PluginLogger.warn("[Libs] Failed to ensure FFmpeg availability: " + e.getMessage());
            available.set(false);
        }
    }


    public boolean isAvailable() {
        return available.get();
    }

    public boolean isDownloading() {
        return downloading.get();
    }

    /**
     *
     * @param input Media file (ogg, mp3, etc...)
     * @param output Output file
     * @param vp Quality accepts only percent. 1-100. 100 = high quality. Mono selects one or two channels
     * @throws IOException something went wrong
     */
    public File convertToOgg(File input, File output, ValuePair vp) throws IOException, InterruptedException {
        // Both the binary reference and the flag must be set; if either is missing, the method
        // throws IllegalStateException rather than IOException.
        if (ffmpegFile == null || !available.get()) {
            throw new IllegalStateException("[Libs] FFmpeg is not available");
        }

        Integer qualityPercent = vp.level;
        Boolean mono = vp.enabled;

        // A null level leaves out the bitrate flag and a null enabled leaves out the channel flag;
        // at least one of the two must be given.
        if (qualityPercent == null && mono == null) {
            throw new IllegalArgumentException("At least one of qualityPercent or mono must be set");
        }

        // Creates missing parent folders of the output; the -y flag below lets FFmpeg overwrite an
        // existing output file.
        Files.createDirectories(output.toPath().getParent());

        List<String> cmd = new ArrayList<>();
        cmd.add(ffmpegFile.getAbsolutePath());
        cmd.add("-y");
        cmd.add("-loglevel");
        cmd.add("error");
        cmd.add("-i");
        cmd.add(input.getAbsolutePath());

        if (mono != null) {
            cmd.add("-ac"); cmd.add(mono ? "1" : "2"); // mono or stereo
        }

        cmd.add("-c:a"); cmd.add("libvorbis");

        // A quality of 100 or more adds no bitrate flag, which leaves the bitrate to FFmpeg; a
        // value below 1 is rejected.
        if (qualityPercent != null && qualityPercent < 100) {
            if (qualityPercent < 1) {
                throw new IllegalArgumentException("quality must be between 1 and 100");
            }

            final int MIN_KBPS = 48;
            final int MAX_KBPS = 192;
            // Maps 1-99 linearly onto 48-192 kbps with truncation. For example, 50 gives 48 +
            // (int)(0.5 × 144) = 120k, and 1 gives 48 + (int)1.44 = 49k.
            int kbps = MIN_KBPS + (int)((qualityPercent / 100.0) * (MAX_KBPS - MIN_KBPS));
            cmd.add("-b:a"); cmd.add(kbps + "k");
        }

        cmd.add(output.getAbsolutePath());

        ProcessBuilder pb = new ProcessBuilder(cmd);
        pb.redirectErrorStream(false);

        Process process = pb.start();
        StringBuilder errorOutput = new StringBuilder();

        // Stderr is read to the end before waitFor, so the process cannot stall on a full pipe;
        // with -loglevel error, only errors are written there.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getErrorStream()))) {
            String line;
            while ((line = reader.readLine()) != null) {
                errorOutput.append(line).append(System.lineSeparator());
            }
        }

        int exitCode = process.waitFor();
        // Any stderr text counts as failure even when the exit code is zero, because the log level
        // limits that stream to error messages.
        if (exitCode != 0 || !errorOutput.isEmpty()) {
            throw new IOException("FFmpeg failed:\n" + errorOutput.toString().trim());
        }

        return output;
    }


    /**
     * Runs FFmpeg with only an input, which prints stream info to stderr, and parses the first
     * line containing "Duration:". For example, "Duration: 00:01:23.45, start..." yields 0 × 3600
     * + 1 × 60 + 23.45 = 83.45 seconds.
     */
    public double getDuration(File file) throws IOException, InterruptedException {
        if (!available.get()) {
            throw new IllegalStateException("FFmpeg is not available");
        }
        ProcessBuilder pb = new ProcessBuilder(ffmpegFile.getAbsolutePath(), "-i", file.getAbsolutePath());
        pb.redirectErrorStream(false);
        Process process = pb.start();
        double seconds = -1;
        try (BufferedReader errorReader = new BufferedReader(new InputStreamReader(process.getErrorStream()))) {
            String line;
            while ((line = errorReader.readLine()) != null) {
                if (line.contains("Duration:")) {
                    String durationPart = line.split("Duration:")[1].split(",")[0].trim();
                    String[] parts = durationPart.split(":");
                    // A non-numeric value such as "N/A" makes parseDouble throw
                    // NumberFormatException, which is not caught here.
                    seconds = Double.parseDouble(parts[0]) * 3600 + Double.parseDouble(parts[1]) * 60 + Double.parseDouble(parts[2]);
                    break;
                }
            }
        }
        // The exit status is ignored; the result depends only on whether a Duration line was
        // parsed, and -1 means none was found.
        process.waitFor();
        if (seconds == -1) {
            throw new IOException("Unable to determine duration from FFmpeg output");
        }
        return seconds;
    }

    /**
     * Looks in <folder>/<os> for an existing binary and keeps it if it can be started. Otherwise
     * it picks a download URL and, if downloading is enabled in settings, fetches and extracts the
     * binary on an async task. It returns before that task finishes.
     */
    private void ensureFFmpeg(File ffmpegFolder) throws IOException {
        String osName = getOsName();
        File ffmpegOsFolder = new File(ffmpegFolder, osName);
        //noinspection ResultOfMethodCallIgnored
        ffmpegOsFolder.mkdirs();

        // Find existing binary
        AtomicReference<File> ffmpeg = new AtomicReference<>();
        // Files.walk also searches subfolders, so the binary may sit at any depth of the extracted
        // layout; the first match is used.
        try (Stream<Path> files = Files.walk(ffmpegOsFolder.toPath())) {
            files.filter(Files::isRegularFile)
                    .map(Path::toFile)
                    .filter(FFmpeg::isFFmpegFile)
                    .findFirst()
                    .ifPresent(ffmpeg::set);
        }

        // Check executable
        if (ffmpeg.get() != null) {
            // A failure to set the permission is only logged; the start test below decides whether
            // the binary is used.
            if (!ffmpeg.get().setExecutable(true)) {
                PluginLogger.warn("[Libs] Failed to set executable permission for FFmpeg binary: " + ffmpeg.get().getAbsolutePath());
            }

            File ffmpegFile = ffmpeg.get();
            try {
                // Only checks that the process can be launched; its output and exit code are not
                // read.
                ProcessBuilder pb = new ProcessBuilder(ffmpegFile.getAbsolutePath(), "-version");
                pb.redirectErrorStream(true);
                pb.start();
                this.ffmpegFile = ffmpegFile;
                return;
            } catch (IOException e) {
                PluginLogger.warn("[Libs] FFmpeg executable is not valid. Trying to re-download it.");
                this.ffmpegFile = null;
            }
        }

        // Each OS has a built-in URL that the config key advanced.ffmpeg.download-url.<os> can
        // replace; an "unknown" OS throws before the config is read.
        String url;
        switch (osName) {
            case "windows":
                url = "https://ffmpeg-assets.example/releases/download/2025-05-19/ffmpeg_windows.zip";
                break;
            case "linux":
                url = "https://ffmpeg-assets.example/releases/download/2025-05-19/ffmpeg_linux.zip";
                break;
            case "mac":
                url = "https://ffmpeg-assets.example/releases/download/2025-05-19/ffmpeg_mac.zip";
                break;
            default:
                throw new IOException("Unsupported OS: " + osName);
        }
        url = Main.configFile.getString("advanced.ffmpeg.download-url." + osName, url);

        final String finalUrl = url;

        // When downloading is disabled, only instructions are logged, and the instance stays
        // unavailable until ensureFFmpeg runs again and finds a manually extracted binary.
        if (ItemsAdderSettings.ffmpegDownload) {
            downloading.set(true);
            PluginLogger.warn(" ");
            PluginLogger.warn("Downloading FFmpeg");
            PluginLogger.warn("(It will be downloaded only this time)");
            PluginLogger.warn("This can take some time, depending on your internet connection.");
            PluginLogger.warn("Set 'download_ffmpeg' to 'false' in 'config.yml' to skip this step.");
            PluginLogger.warn("This program is used to compress and handle .ogg audio files.");
            PluginLogger.warn(" ");
            PluginLogger.warn("NOTE: If the automatic download fails you can manually download and extract it into this folder and restart.");
            PluginLogger.warn("Folder: " + ffmpegOsFolder.getAbsolutePath());
            PluginLogger.warn("Download: " + finalUrl);
            PluginLogger.warn(" ");
            PluginLogger.log("[Libs] Downloading FFmpeg: 0%");

            // The archive is written next to the OS folder, not inside it, and the finally block
            // deletes it whatever the outcome.
            final File downloadedZip = new File(ffmpegFolder, "ffmpeg_download.zip");

            // Runs off the server thread; the runnable is cast to BukkitRunnable so the copy loop
            // can check for cancellation.
            SchedulerUtils.runAsyncConsumer(runnable -> {
                try {
                    URL downloadUrl = new URL(finalUrl);
                    HttpURLConnection connection = (HttpURLConnection) downloadUrl.openConnection();
                    connection.setRequestProperty("User-Agent", "Mozilla/5.0");

                    try (InputStream in = connection.getInputStream();
                         FileOutputStream out = new FileOutputStream(downloadedZip)) {

                        byte[] buffer = new byte[8192];
                        int read;
                        long total = 0;
                        int lastLoggedProgress = 0;

                        // The content length is -1 when the server does not send it, and progress
                        // logging is then skipped entirely.
                        long fileSize = connection.getContentLengthLong();

                        while ((read = in.read(buffer)) != -1) {
                            // A cancelled task returns from inside the try, so extraction is
                            // skipped, but the finally block still clears the downloading flag and
                            // deletes the zip.
                            if (((BukkitRunnable) runnable).isCancelled()) return;
                            out.write(buffer, 0, read);
                            total += read;

                            if (fileSize > 0) {
                                int progress = (int) ((total * 100) / fileSize);
                                // Logs in steps of at least 10 points. For example, with a
                                // 1000-byte file, reaching 250 bytes logs 25%, and the next line
                                // needs at least 35%.
                                if (progress >= lastLoggedProgress + 10) {
                                    PluginLogger.log("[Libs] Downloading FFmpeg: " + progress + "%");
                                    lastLoggedProgress = progress;
                                }
                            }
                        }

                        // Printed only when the size was known and the last progress line showed
                        // less than 100%.
                        if (fileSize > 0 && lastLoggedProgress < 100) {
                            PluginLogger.log("[Libs] FFmpeg Download Completed!");
                        }
                    }


                    // Extracts into the OS folder and overwrites files that have the same names.
                    unzip(downloadedZip, ffmpegOsFolder);

                    // Find binary
                    try (Stream<Path> files = Files.walk(ffmpegOsFolder.toPath())) {
                        // Searches again after extraction; finding no match raises an IOException
                        // that is logged below like a download failure.
                        File ffmpeg_ = files
                                .filter(Files::isRegularFile)
                                .map(Path::toFile)
                                .filter(FFmpeg::isFFmpegFile)
                                .findFirst()
                                .orElseThrow(() -> new IOException("FFmpeg executable not found after extraction"));

                        // Set executable
                        if (!ffmpeg_.setExecutable(true)) {
                            PluginLogger.warn("[Libs] Failed to set executable permission for FFmpeg binary: " + ffmpeg_.getAbsolutePath());
                        } else {
                            PluginLogger.log("[Libs] FFmpeg executable found: " + ffmpeg_.getAbsolutePath());
                            // The instance becomes available only if the permission was set;
                            // otherwise the binary is found but left unused.
                            available.set(true);
                            this.ffmpegFile = ffmpeg_;
                        }
                    }

                } catch (IOException e) {
                    // Errors are logged, not rethrown, because this runs on a background task;
                    // available stays false.
                    PluginLogger.error("Failed to download or extract FFmpeg: " + e.getMessage());
                } finally {
                    downloading.set(false);
                    if (downloadedZip.exists()) {
                        //noinspection ResultOfMethodCallIgnored
                        downloadedZip.delete();
                    }
                }
            });
        } else {
            PluginLogger.warn("[Libs] FFmpeg is not available and 'download_ffmpeg' is set to false in config.yml");
            PluginLogger.warn("[Libs] Download from: " + finalUrl);
            PluginLogger.warn("[Libs] Extract it into: " + PathUtils.displayPath(ffmpegOsFolder.getAbsolutePath()));
        }
    }

    private static void unzip(File zipFile, File destDir) throws IOException {
        // The trailing separator makes the prefix test exact: with destDir /a/linux, an entry that
        // resolves to /a/linux2/x fails because it does not start with /a/linux/.
        String destPath = destDir.getCanonicalPath() + File.separator;
        try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile))) {
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                File outFile = new File(destDir, entry.getName());
                // Skip entries that would be written outside the target folder
                if (!outFile.getCanonicalPath().startsWith(destPath)) {
                    continue;
                }
                // Directory entries are created directly, and file entries get their parent
                // folders first, since an archive need not list a folder before the files in it.
                if (entry.isDirectory()) {
                    //noinspection ResultOfMethodCallIgnored
                    outFile.mkdirs();
                } else {
                    //noinspection ResultOfMethodCallIgnored
                    outFile.getParentFile().mkdirs();
                    try (FileOutputStream fos = new FileOutputStream(outFile)) {
                        // transferTo copies only the current entry, because ZipInputStream reports
                        // end of stream at the end of each entry.
                        zis.transferTo(fos);
                    }
                }
            }
        }
    }

    /**
     * Matches the exact lowercase name, "ffmpeg.exe" on Windows and "ffmpeg" elsewhere, so other
     * files in the archive are never picked.
     */
    private static boolean isFFmpegFile(File f) {
        String name = f.getName().toLowerCase(Locale.ROOT);
        if (isWindows()) {
            return name.equals("ffmpeg.exe");
        } else {
            return name.equals("ffmpeg"); // Linux/Mac
        }
    }

    private static boolean isWindows() {
        return System.getProperty("os.name").toLowerCase().contains("win");
    }

    /**
     * Maps os.name to the folder name and config key suffix: "Windows 10" gives "windows", "Mac OS
     * X" gives "mac" and "Linux" gives "linux". Anything else gives "unknown", which ensureFFmpeg
     * rejects.
     */
    private static String getOsName() {
        String os = System.getProperty("os.name").toLowerCase(Locale.ROOT);
        if (os.contains("win")) return "windows";
        if (os.contains("mac")) return "mac";
        if (os.contains("nux") || os.contains("nix")) return "linux";
        return "unknown";
    }
}
