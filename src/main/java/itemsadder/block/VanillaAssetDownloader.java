/*
 * Fetches vanilla Minecraft model, blockstate and, from 1.21.4, item assets plus a text asset list
 * for each supported version into a per-version folder under baseDir, then answers lookups against
 * those lists. downloadAll calls downloadVersion for each version; a version already on disk is
 * counted and its list loaded at once, otherwise four parallel downloads run off the main thread
 * before the same counting and loading. The shared completedCount fires the optional callback once
 * it reaches the number of supported versions. hasModel and hasTexture check the list of the
 * version that getSupportedVersion maps the running server to.
 */
package itemsadder.block;

import beer.devs.fastnbt.nms.Version;
import dev.lone.itemsadder.Main;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.jetbrains.annotations.Nullable;

public class VanillaAssetDownloader {
    /**
     * Used when the server version is unknown or older than this one, and as the last fallback of
     * detectVersion.
     */
    public static final Version DEFAULT_VERSION = Version.v1_20_6;
    /**
     * completedCount and isInAllVersions compare against the size of this set, six entries; Set.of
     * gives no fixed iteration order, so downloads start in no set order.
     */
    private static final Set<Version> SUPPORTED_VERSIONS = Set.of(
            DEFAULT_VERSION,
            Version.v1_21_4,
            Version.v1_21_5,
            Version.v1_21_6,
            Version.v1_21_7,
            Version.v1_21_8
    );
    private final Path baseDir;
    @Nullable
    private final Consumer<VanillaAssetDownloader> readyCallback;
    /**
     * Incremented once per version that is found on disk or whose download loop finishes; a
     * version that fails early is never counted, so isComplete stays false.
     */
    private final AtomicInteger completedCount = new AtomicInteger(0);

    /**
     * Concurrent because lists are added from the async download tasks.
     */
    Map<Version, List<String>> assetLists = new java.util.concurrent.ConcurrentHashMap<>();
    /**
     * Filled on the first getCommonAssets call with loaded lists and never reset, so it reflects
     * only the lists loaded at that moment.
     */
    List<String> commonAssets;

    /**
     * Static, so the detected version is shared by every instance.
     */
    @Nullable
    static Version detectedVersion;

    public VanillaAssetDownloader(Path baseDir, @Nullable Consumer<VanillaAssetDownloader> onAllVersionsReady) {
        this.baseDir = baseDir;
        this.readyCallback = onAllVersionsReady;
    }

    public void downloadAll() {
        // Resetting lets a repeated downloadAll count up to the full size again and fire the
        // callback again.
        completedCount.set(0);
        for (Version version : SUPPORTED_VERSIONS) {
            downloadVersion(version);
        }
    }

    public static Version getSupportedVersion() {
        if (detectedVersion != null) {
            return detectedVersion;
        }
        detectedVersion = detectVersion();
        return detectedVersion;
    }

    private static Version detectVersion() {
        Version version = Version.get();
        // Compares the numeric id, so any version older than the default maps to the default.
        if (version == null || version.id < DEFAULT_VERSION.id) {
            return DEFAULT_VERSION;
        }
        if (SUPPORTED_VERSIONS.contains(version)) {
            return version;
        }

        // Try to find the next version (just before current)
        Version prev = null;
        Version[] values = Version.values();
        // Scans the constants declared before the detected one, nearest first, and keeps the first
        // supported one.
        for (int i = version.ordinal() - 1; i >= 0; i--) {
            Version prevVersion = values[i];
            if (SUPPORTED_VERSIONS.contains(prevVersion)) {
                prev = prevVersion;
                break;
            }
        }

        return (prev != null) ? prev : DEFAULT_VERSION;
    }

    /**
     * Only existence of each required path under baseDir/versionName is checked, not its contents,
     * so a partly extracted folder counts as present.
     */
    void downloadVersion(Version version) {
        try {
            Set<String> requiredTargetPaths = getRequiredPaths(version);
            boolean allExist = true;
            for (String path : requiredTargetPaths) {
                Path target = baseDir.resolve(version.name).resolve(path);
                if (!Files.exists(target)) {
                    allExist = false;
                    PluginLogger.devLog("Vanilla files not found for version " + version + ", downloading...");
                    break;
                }
            }
            if (allExist) {
                PluginLogger.devLog("Vanilla files already downloaded for version " + version);
                int done = completedCount.incrementAndGet();
                loadAssetList(version);
                // Because incrementAndGet returns a distinct value per caller, only the call that
                // reaches the full size runs the callback; on this path it runs on the calling
                // thread.
                if (readyCallback != null && done == SUPPORTED_VERSIONS.size()) {
                    readyCallback.accept(this);
                }
                return;
            }
        } catch (Exception ex) {
            PluginLogger.error("Error checking if files exist for Minecraft assets version " + version, ex);
            // A failed check returns without counting the version, so the callback cannot fire.
            return;
        }
        SchedulerUtils.runAsync(() -> {
            // Closing the executor at the end of the try block waits for submitted tasks to
            // finish.
            try (ExecutorService executor = Executors.newFixedThreadPool(4)) {
                List<Callable<Void>> tasks = List.of(
                        () -> {
                            downloadFile(version, "models.zip");
                            return null;
                        },
                        () -> {
                            // Matches getRequiredPaths: items exist only from 1.21.4, so older
                            // versions run this task as a no-op.
                            if (version.id >= Version.v1_21_4.id) {
                                downloadFile(version, "items.zip");
                            }
                            return null;
                        },
                        () -> {
                            downloadFile(version, "blockstates.zip");
                            return null;
                        },
                        () -> {
                            downloadFile(version, "assets-list.txt");
                            return null;
                        }
                );

                try {
                    // invokeAll blocks until all four tasks end, so failures are only inspected
                    // afterwards.
                    List<Future<Void>> futures = executor.invokeAll(tasks);
                    for (Future<Void> f : futures) {
                        try {
                            f.get();
                        } catch (Exception ex) {
                            Throwable cause = ex.getCause();
                            if (cause instanceof UnknownHostException ||
                                    cause instanceof SocketTimeoutException ||
                                    cause instanceof ConnectException ||
                                    cause instanceof NoRouteToHostException ||
                                    cause instanceof FileNotFoundException) {
                                PluginLogger.error("Failed to download Minecraft assets for version " + version.name + ". " + ex.getMessage());
                                // Returning skips the remaining futures and leaves the version
                                // uncounted and its list unloaded.
                                return;
                            } else if (cause instanceof WrappedRuntimeException) {
                                // downloadFile wraps every exception in WrappedRuntimeException,
                                // so the underlying exception is logged here.
                                PluginLogger.error("Failed to download Minecraft assets for version " + version.name + ". " + cause.getCause().toString());
                                PluginLogger.error("Read more here: https://help.example/vanilla-assets-download");
                                return;
                            } else {
                                // Other errors are only logged; the loop goes on and the version
                                // is still counted below.
                                PluginLogger.error("Generic error while downloading assets for Minecraft version " + version.name, ex);
                            }
                        }
                    }
                    int done = completedCount.incrementAndGet();
                    loadAssetList(version);

                    if (readyCallback != null && done == SUPPORTED_VERSIONS.size()) {
                        // Unlike the already-present path, the callback is moved back onto the
                        // main thread here.
                        SchedulerUtils.runSync(() -> readyCallback.accept(this));
                    }
                } catch (Throwable t) {
                    PluginLogger.error("Failed invoking download tasks for Minecraft assets version " + version.name, t);
                } finally {
                    executor.shutdown();
                }
            }

        });
    }

    /**
     * Paths are relative to baseDir/versionName, where downloadFile extracts archives and writes
     * single files.
     */
    private static Set<String> getRequiredPaths(Version version) {
        Set<String> required = new HashSet<>();
        required.add("assets/minecraft/blockstates");
        required.add("assets/minecraft/models");
        required.add("assets-list.txt");
        if (version.id >= Version.v1_21_4.id) {
            required.add("assets/minecraft/items");
        }
        return required;
    }

    private void loadAssetList(Version version) {
        String txt = readAssetText("assets-list.txt", version);
        if (txt != null) {
            // computeIfAbsent keeps the first list loaded for a version. Lines are split on
            // newline and trimmed, so " models/block/stone.json \r" becomes
            // "models/block/stone.json", while blank lines and lines starting with "#" are
            // dropped.
            this.assetLists.computeIfAbsent(version, __ -> Arrays.stream(txt.split("\n"))
                    .map(String::trim)
                    .filter(s -> !s.isEmpty() && !s.startsWith("#"))
                    .collect(Collectors.toList()));
        }
    }

    public List<String> getAssetList(Version version) {
        // A version whose list was never loaded gives an empty list rather than null.
        return assetLists.getOrDefault(version, Collections.emptyList());
    }

    public List<String> getAllAssets() {
        // Concatenates every loaded list, so an asset present in several versions appears once per
        // version.
        return assetLists.values().stream().flatMap(Collection::stream).collect(Collectors.toList());
    }

    public List<String> getCommonAssets() {
        if (this.commonAssets != null) {
            return this.commonAssets;
        }
        if (this.assetLists.isEmpty()) {
            return Collections.emptyList();
        }
        // Intersects the lists: {a,b,c}, {b,c} and {c,d} leave {c}; the loop stops early once
        // nothing is shared.
        Iterator<List<String>> iterator = this.assetLists.values().iterator();
        Set<String> common = new HashSet<>(iterator.next());
        while (iterator.hasNext()) {
            common.retainAll(iterator.next());
            if (common.isEmpty()) break;
        }
        this.commonAssets = new ArrayList<>(common); // Return as list (order not guaranteed)
        return this.commonAssets;
    }

    public boolean isComplete() {
        return completedCount.get() == SUPPORTED_VERSIONS.size();
    }

    private void downloadFile(Version version, String fileName) {
        Path target = baseDir.resolve(version.name);
        try {
            // The base URL comes from the "advanced.vanilla-assets-url" config key, with a
            // built-in default, and is joined with the version name and file name.
            String url = Main.configFile.getString("advanced.vanilla-assets-url", "https://mc-assets-downloader.example/") + version.name + "/" + fileName;
            PluginLogger.log("Downloading Vanilla Assets of '" + version.name + "' (" + fileName + ") ...");
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64)");
            connection.setRequestProperty("Accept", "*/*");
            connection.setRequestProperty("Accept-Language", "en-US,en;q=0.9");
            connection.setRequestProperty("Connection", "keep-alive");

            byte[] response;
            // The whole response is held in memory before it is inspected or written.
            try (InputStream in = connection.getInputStream()) {
                response = in.readAllBytes();
            }

            // ZIP archives start with the "PK" signature
            boolean isZip = response.length >= 4 && response[0] == 'P' && response[1] == 'K';
            if (isZip) {
                PluginLogger.devLog("Detected ZIP archive, extracting...");
                try (ZipInputStream zipIn = new ZipInputStream(new ByteArrayInputStream(response))) {
                    ZipEntry entry;
                    while ((entry = zipIn.getNextEntry()) != null) {
                        if (entry.isDirectory()) {
                            zipIn.closeEntry();
                            continue;
                        }

                        Path normalizedTarget = target.toAbsolutePath().normalize();
                        // Entries whose normalized path would land outside the version folder,
                        // such as "../x", are skipped.
                        Path outPath = normalizedTarget.resolve(entry.getName()).normalize();
                        if (!outPath.startsWith(normalizedTarget)) {
                            zipIn.closeEntry();
                            continue;
                        }
                        Files.createDirectories(outPath.getParent());

                        // Files.newOutputStream with no options creates the file or truncates an
                        // existing one, so a new download overwrites older files.
                        try (OutputStream out = Files.newOutputStream(outPath)) {
                            zipIn.transferTo(out);
                        }

                        zipIn.closeEntry();
                    }
                }
            } else {
                Path singleFilePath = target.resolve(fileName);
                Files.createDirectories(singleFilePath.getParent());
                Files.write(singleFilePath, response);
            }
            PluginLogger.log("Downloaded Vanilla Assets of '" + version.name + "' (" + fileName + ")");
        } catch (Exception e) {
            // Callers see every failure as WrappedRuntimeException; downloadVersion unwraps it for
            // logging.
            throw new WrappedRuntimeException(e);
        }
    }

    /**
     * Returns null when the file is missing or cannot be opened; otherwise the caller owns the
     * stream and must close it.
     */
    public InputStream openAsset(String relativePath, Version version) {
        Path path = baseDir.resolve(version.name).resolve(relativePath);
        if (Files.exists(path)) {
            try {
                return Files.newInputStream(path);
            } catch (Exception e) {
                PluginLogger.error("Failed to open input stream for: " + path, e);
            }
        }
        return null;
    }

    /**
     * Returns null when the file is missing or unreadable, which loadAssetList treats as no list.
     */
    @Nullable
    public String readAssetText(String relativePath, Version version) {
        Path path = baseDir.resolve(version.name).resolve(relativePath);
        if (Files.exists(path)) {
            try {
                return Files.readString(path);
            } catch (Exception e) {
                PluginLogger.error("Failed to read text from: " + path, e);
            }
        }
        return null;
    }

    /**
     * Reads the lists of the settings object held by ItemRegistry, not this instance's assetLists,
     * and returns true when the number of matching entries equals the six supported versions.
     */
    public boolean isInAllVersions(String relativePath) {
        int count = 0;
        for (Version version : SUPPORTED_VERSIONS) {
            for (String s : ItemRegistry.getInstance().settings.getAssetList(version)) {
                if (s.equals(relativePath)) {
                    count++;
                }
            }
        }
        return count == SUPPORTED_VERSIONS.size();
    }

    /**
     * Lookups use getSupportedVersion, so an unsupported version uses the list of the supported
     * version it maps to.
     */
    public boolean hasModel(String modelStringId) {
        // Only the path part of the parsed id is used, so "minecraft:block/stone" and
        // "block/stone" both look for "models/block/stone.json"; an id that does not parse gives
        // false.
        NamespacedId id = NamespacedId.parse(modelStringId, "minecraft");
        if (id == null) {
            return false;
        }
        String modelPath = "models/" + id.id + ".json";
        return getAssetList(getSupportedVersion()).contains(modelPath);
    }

    /**
     * Same lookup as hasModel but in the textures folder with a ".png" suffix, so "block/stone"
     * looks for "textures/block/stone.png".
     */
    public boolean hasTexture(String textureStringId) {
        NamespacedId id = NamespacedId.parse(textureStringId, "minecraft");
        if (id == null) {
            return false;
        }
        String texturePath = "textures/" + id.id + ".png";
        return getAssetList(getSupportedVersion()).contains(texturePath);
    }
}
