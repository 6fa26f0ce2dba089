/*
 * Gathers resource pack content from files on disk, classpath resources, text and in-memory byte
 * streams, then writes it all into one deflated zip at outputPath. Disk files enter through
 * addFileReplacing, which filters hidden names, ignored extensions and suffixes, duplicate targets
 * and clashing shaders, and turns model JSONs (and PNGs when protectFromUnzip3 is set) into stream
 * bytes instead of file copies. collectPackFiles feeds it from pack.mcmeta overlay folders first
 * and regular content folders second. writeZip then emits file entries, text entries and stream
 * entries in that order, reporting progress to an optional handler. While entries are written,
 * core shader JSONs lacking a "core/" prefix get a patched copy queued as a new stream under an
 * overlay folder, and writeZip writes those in a final pass.
 */
package dev.lone.itemsadder.resourcepack;

import com.alibaba.fastjson2.JSONObject;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;

import dev.lone.itemsadder.utils.json.FastJsonUtils;

import itemsadder.block.DoubleHandler;
import itemsadder.block.ItemRegistry;
import itemsadder.block.ItemsAdderSettings;
import itemsadder.block.PathUtils;
import itemsadder.block.PluginLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.bukkit.ChatColor;
import org.jetbrains.annotations.Nullable;

/**
 * @see ResourcePackBuilder2
 */
@SuppressWarnings({"ResultOfMethodCallIgnored", "IfStatementWithIdenticalBranches"})
public class ResourcePackBuilder {
    public static final boolean DEBUG = false;
    protected final String outputPath;
    // Holds extensions without the dot, as FilenameUtils.getExtension returns them; it is the
    // caller's own set, already extended by the constructor.
    public Set ignoredExtensions;
    // Created lazily by addIgnoredSuffix; while null, isExcluded excludes nothing.
    public List ignoredSuffixes;
    // Maps each source File to its normalized zip path; the key stops one File being added twice,
    // and the values are scanned to detect two files aimed at the same zip path.
    public HashMap files;
    // writeZip passes each key to writeBundledEntry as the classpath resource name and each value
    // as the zip path, so addText's first argument is the resource and its second the destination.
    public Multimap textEntries;
    // Zip path to stream; each stream is consumed when written, so an entry can be written to a
    // zip only once.
    public Multimap streamEntries;

    // The fixed extensions are added straight into the given set, so it must be mutable; an
    // immutable set such as Set.of would throw UnsupportedOperationException here.
    public ResourcePackBuilder(String outputPath, Set ignoredExtensions) {
        ignoredExtensions.add("iaentitymodel");
        ignoredExtensions.add("bbmodel");
        ignoredExtensions.add("metadata");
        ignoredExtensions.add("uuid");
        ignoredExtensions.add("vscode");
        ignoredExtensions.add("yml");
        ignoredExtensions.add("zip");
        ignoredExtensions.add("player_animations");
        ignoredExtensions.add("player_advanced_animations");
        ignoredExtensions.add("jspp");
        ignoredExtensions.add("js");
        ignoredExtensions.add("java");
        ignoredExtensions.add("kts");
        this.ignoredExtensions = ignoredExtensions;

        this.outputPath = outputPath;
        files = new HashMap<>();
        textEntries = ArrayListMultimap.create();
        streamEntries = ArrayListMultimap.create();
    }

    // Normalized the same way as the paths later tested in isExcluded, so separators agree.
    public void addIgnoredSuffix(String suffix) {
        if (ignoredSuffixes == null) ignoredSuffixes = new ArrayList<>();
        ignoredSuffixes.add(PathUtils.normalizePath(suffix));
    }

    // Never replaces: a second file aimed at an existing zip path is rejected with a warning.
    public boolean addFile(File file, String fileName, boolean checkFileNameAgainstStreams) {
        return addFileReplacing(file, fileName, checkFileNameAgainstStreams, false);
    }

    // Returns true when the file was accepted, either as a plain copy or as stream bytes, and
    // false when skipped. Checks run in order: hidden name, same File already present, clash with
    // a stream (only if requested), clash with another file's target, extension or suffix
    // exclusion, shader clashes, then the two conversions before the plain copy.
    public boolean addFileReplacing(File file, String filePath, boolean checkFileNameAgainstStreams, boolean replace) {
        if (file.getName().startsWith(".")) return false;
        if (files.containsKey(file)) return false;
        // Normalized before any lookup so it compares equal to stream keys and other stored
        // targets.
        filePath = PathUtils.normalizePath(filePath);
        if (checkFileNameAgainstStreams && streamEntries.containsKey(filePath)) {
            PluginLogger.warn("Duplicate found. Already added as stream. " + PathUtils.displayPath(file) + " -> " + PathUtils.displayPath(filePath));
            return false;
        }
        // containsValue is a linear scan over all files added so far.
        if (files.containsValue(filePath)) {
            String fileNameCopy = filePath;
            if (replace) {
                // Drops every earlier File mapped to this target; the checks below then decide
                // whether the new one is added.
                files.entrySet().removeIf(entry -> ((Map.Entry) entry).getValue().equals(fileNameCopy));
            } else {
                PluginLogger.warn("Duplicate found. " + PathUtils.displayPath(file) + " -> " + PathUtils.displayPath(filePath));
                PluginLogger.warn("Previous file: " + files.entrySet().stream()
                        .filter(e -> ((Map.Entry) e).getValue().equals(fileNameCopy)).findFirst().map(e -> PathUtils.displayPath((File) ((Map.Entry) e).getKey())).orElse("unknown"));
                return false;
            }
        }
        // Extension is taken from the zip path, e.g. "assets/ns/textures/a.bbmodel" gives
        // "bbmodel", which the constructor lists.
        if (isExcluded(filePath) || ignoredExtensions.contains(FilenameUtils.getExtension(filePath))) {
            return false;
        }

        // With text effects on, user shaders at these paths would overwrite the ones the plugin
        // supplies, so they are refused.
        if (ItemsAdderSettings.textEffectsEnabled) {
            if (filePath.contains("minecraft/shaders/core/") && filePath.contains("rendertype_text")) {
                PluginLogger.warn("Found shader overlapping an ItemsAdder Texts shader: " + PathUtils.displayPath(file) + " -> " + PathUtils.displayPath(filePath));
                PluginLogger.warn("Disable text-effects to edit these shaders manually.");
                return false;
            }
        }
        if (ItemsAdderSettings.isExpertEmoteExtractionActive()) {
            if (filePath.contains("minecraft/shaders/core/") && filePath.contains("rendertype_armor_cutout_no_cull")) {
                PluginLogger.warn("Found shader overlapping an ItemsAdder Armors shader: " + PathUtils.displayPath(file) + " -> " + PathUtils.displayPath(filePath));
                PluginLogger.warn("Disable emotes to edit these shaders manually.");
                return false;
            }
        }

        // Matches paths like "assets/mypack/models/item/sword.json" but not
        // "assets/mypack/textures/x.json"; matching models are parsed, passed through applyOptions
        // and stored as stream bytes. On a read error it falls through, so the file can still be
        // added as a plain copy below.
        if (filePath.matches("assets/[^/]+/models/.*\\.json")) {
            try {
                final JSONObject json = FastJsonUtils.readJsonFile(file);
                ResourcePackBuilder2.applyOptions(json);
                writeJson(json, filePath);
                return true;
            } catch (IOException e) {
                PluginLogger.warn("Failed to read JSON file: " + PathUtils.fileAbsPath(file));
            }
        }
        // Any failure while transforming the PNG is logged and the file falls through to the plain
        // copy at the end.
        if (ItemsAdderSettings.protectFromUnzip3 && filePath.endsWith(".png")) {
            try {
                // addBytes does not replace an existing stream at this path, yet true is still
                // returned.
                addBytes(ResourcePackObfuscator.obfuscatePng(file), filePath, false);
                return true;
            } catch (IOException e) {
                PluginLogger.warn("Failed to obfuscate PNG file: " + PathUtils.fileAbsPath(file));
            } catch (Exception e) {
                PluginLogger.error("Failed to obfuscate PNG file: " + PathUtils.fileAbsPath(file), e);
            }
        }
        files.put(file, filePath);
        return true;
    }

    // Skips only an identical resource/path pair.
    public void addText(String path, String text) {
        addTextEntry(path, text, false);
    }

    // containsEntry checks the key and value together, so the same key with a different value is
    // always added; replaceExisting only allows an identical pair in again.
    public void addTextEntry(String path, String text, boolean replaceExisting) {
        if (!replaceExisting && textEntries.containsEntry(path, text)) return;
        textEntries.put(path, text);
    }

    public void addUtf8Text(String text, String path) {
        addStreamEntry(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), path, false);
    }

    public void addStream(InputStream inputStream, String path) {
        addStreamEntry(inputStream, path, false);
    }

    // Without replaceExisting the first stream for a name wins; with it, put appends a second
    // stream under the same name next to the first, and writing both later makes the zip reject
    // the second as a duplicate entry.
    public void addStreamEntry(InputStream inputStream, String fileName, boolean replaceExisting) {
        if (!replaceExisting && streamEntries.containsKey(fileName)) return;
        streamEntries.put(fileName, inputStream);
    }

    public void addBytes(byte[] inputStream, String fileName, boolean replaceExisting) {
        addStreamEntry(new ByteArrayInputStream(inputStream), fileName, replaceExisting);
    }

    // Applies the same options as model files read from disk, then stores the result.
    public void addJson(JSONObject json, String path) {
        ResourcePackBuilder2.applyOptions(json);
        writeJson(json, path);
    }

    // With protectFromUnzip3 set, .json paths store transformed bytes; if that transform throws,
    // the plain serialized JSON is stored instead.
    public void writeJson(JSONObject json, String path) {
        if (ItemsAdderSettings.protectFromUnzip3 && path.endsWith(".json")) {
            try {
                addBytes(ResourcePackObfuscator.obfuscateModelJson(json), path, false);
                return;
            } catch (IOException e) {
                PluginLogger.warn("Failed to obfuscate JSON file: " + path);
            } catch (Exception e) {
                PluginLogger.error("Failed to obfuscate JSON file: " + path, e);
            }
        }
        addString(FastJsonUtils.toJsonString(json), path, false);
    }

    public void addString(String str, String path, boolean replaceExisting) {
        addBytes(str.getBytes(StandardCharsets.UTF_8), path, replaceExisting);
    }

    public void addOutputStream(ByteArrayOutputStream outputStream, String path) {
        addOutputStreamEntry(outputStream, path, false);
    }

    // The existence check comes before toByteArray so an entry that would be dropped is never
    // copied.
    public void addOutputStreamEntry(ByteArrayOutputStream outputStream, String fileName, boolean replaceExisting) {
        if (!replaceExisting && streamEntries.containsKey(fileName)) return;
        addBytes(outputStream.toByteArray(), fileName, replaceExisting);
    }

    // Returns false if the output cannot be prepared or if writing throws; the handler then gets
    // 1.0 on both success and write failure, but is not called at all when preparation fails.
    public boolean writeZip(@Nullable DoubleHandler onCompleted) {
        try {
            Path zipPath = PathUtils.resolvePath(outputPath);

            Files.deleteIfExists(zipPath);
            Files.createDirectories(zipPath.getParent());
        } catch (Throwable e) {
            PluginLogger.error("Failed to delete file or create folders for 'generated.zip'", e);
            return false;
        }

        double written = 0;
        // Example: 10 files, 2 text and 8 stream entries give 20; with protectFromUnzip2 this
        // doubles to 40, so the write loops reach at most 0.5 and the final call jumps to 1.0
        // after the post-write step.
        double total = textEntries.size() + streamEntries.size() + files.size();
        if (ItemsAdderSettings.protectFromUnzip2)
            total = total * 2.0f;

        // One 8 KiB buffer is reused for every file copy; text and stream entries get their own 1
        // KiB buffers.
        final byte[] buffer = new byte[8192];
        try {
            try (FileOutputStream fileOutputStream = new FileOutputStream(outputPath);
                 ZipOutputStream zipOutputStream = new ZipOutputStream(fileOutputStream)) {

                zipOutputStream.setLevel(Deflater.BEST_COMPRESSION);
                zipOutputStream.setMethod(ZipOutputStream.DEFLATED);

                // HashMap order, so file entries are written in no fixed order.
                for (Iterator<Map.Entry<File, String>> iterator = files.entrySet().iterator(); iterator.hasNext(); ) {
                    Map.Entry<File, String> fileNameEntry = iterator.next();
                    written += 1;
                    if (onCompleted != null)
                        onCompleted.run(Math.min(written / total, 1.0));
                    writeFileEntry(fileNameEntry.getKey().getAbsolutePath(), fileNameEntry.getValue(), zipOutputStream, buffer);
                }

                if (!textEntries.isEmpty()) {
                    final byte[] bufferLocal = new byte[1024];
                    Iterator<Map.Entry<String, String>> iterator = textEntries.entries().iterator();
                    while (iterator.hasNext()) {
                        written += 1;
                        if (onCompleted != null)
                            onCompleted.run(Math.min(written / total, 1.0));
                        Map.Entry<String, String> fileNameEntry = iterator.next();
                        writeBundledEntry(fileNameEntry.getKey(), fileNameEntry.getValue(), zipOutputStream, bufferLocal);
                    }
                }

                if (!streamEntries.isEmpty()) {
                    final byte[] bufferLocal = new byte[1024];
                    // Shader patches made while writing call addString with replace set, which
                    // puts into streamEntries; iterating this copy instead of the live multimap
                    // avoids a ConcurrentModificationException.
                    Multimap<String, InputStream> queued = ArrayListMultimap.create(streamEntries);
                    Iterator<Map.Entry<String, InputStream>> iterator = queued.entries().iterator();
                    while (iterator.hasNext()) {
                        written += 1;
                        if (onCompleted != null)
                            onCompleted.run(Math.min(written / total, 1.0));
                        Map.Entry<String, InputStream> fileNameEntry = iterator.next();
                        String path = fileNameEntry.getKey();
                        writeStreamEntry(fileNameEntry.getValue(), path, zipOutputStream, bufferLocal);
                    }
                    // Shader overlays queued while the streams above were written.
                    for (Map.Entry<String, InputStream> added : new ArrayList<Map.Entry<String, InputStream>>(streamEntries.entries())) {
                        // containsEntry matches on name and stream object, so only streams added
                        // after the copy was taken pass; patches made during the file and text
                        // loops already sit in the copy. Their paths start with
                        // "ia_overlay_1_21_2_plus/", so isCoreShaderJson is false for them and no
                        // further patches are queued.
                        if (!queued.containsEntry(added.getKey(), added.getValue()))
                            writeStreamEntry(added.getValue(), added.getKey(), zipOutputStream, bufferLocal);
                    }
                }

                // Closed explicitly so the archive is complete on disk before protectZipFile reads
                // it; the try-with-resources close that follows runs on already-closed streams.
                zipOutputStream.finish();
                zipOutputStream.flush();
                zipOutputStream.close();
                fileOutputStream.flush();
                fileOutputStream.close();
                try {
                    if (ItemsAdderSettings.protectFromUnzip2) {
                        // Errors in this step are only logged, so writeZip still returns true.
                        ResourcePackObfuscator.protectZipFile(new File(outputPath));
                    }
                } catch (Throwable e) {
                    PluginLogger.error("Error protecting resourcepack", e);
                }

                if (onCompleted != null)
                    onCompleted.run(1.0); // Completed
            }

            return true;
        } catch (Throwable e) {
            PluginLogger.error("Error compressing the zip file", e);
            if (onCompleted != null)
                onCompleted.run(1.0);
            return false;
        }
    }

    // Plain string suffix test: suffix "textures/a.png" excludes "assets/ns/textures/a.png", and
    // suffix "a.png" would also exclude "assets/ns/textures/banana.png".
    private boolean isExcluded(String filePath) {
        if (ignoredSuffixes == null) return false;

        for (String suffix : (List<String>) ignoredSuffixes) {
            if (filePath.endsWith(suffix))
                return true;
        }

        return false;
    }

    // Adds "core/" to vertex and fragment values that lack it, e.g. "rendertype_text" becomes
    // "core/rendertype_text", and queues the patched JSON at "ia_overlay_1_21_2_plus/" + zipPath;
    // the original entry is still written unchanged. Sources whose name starts with "internal/"
    // are left alone, and parse errors are logged, never thrown.
    private void fixShaderJson(String sourcePath, String zipPath, String file, boolean logWarn) {
        if (!zipPath.startsWith("assets/minecraft/shaders/") || !zipPath.endsWith(".json"))
            throw new IllegalArgumentException("The destination path must be a shader JSON file!");

        if (sourcePath.startsWith("internal/")) {
            return;
        }

        try {
            boolean modified = false;
            JSONObject json = FastJsonUtils.parseJsonObject(file);
            // Values already prefixed with "minecraft:core/" count as correct too.
            if (json.containsKey("vertex") && !(json.getString("vertex").startsWith("core/") || json.getString("vertex").startsWith("minecraft:core/"))) {
                json.put("vertex", "core/" + json.getString("vertex"));
                modified = true;
            }

            if (json.containsKey("fragment") && !(json.getString("fragment").startsWith("core/") || json.getString("fragment").startsWith("minecraft:core/"))) {
                json.put("fragment", "core/" + json.getString("fragment"));
                modified = true;
            }
            if (modified) {
                if (logWarn)
                    PluginLogger.warn("[Pack] pre-1.21.2 shader JSON found. Adding 1.21.2+ compatibility. File: " + PathUtils.displayPath(sourcePath));
                // replace is true so this is queued even though writeZip is iterating a copy of
                // the stream entries.
                addString(FastJsonUtils.toJsonString(json), "ia_overlay_1_21_2_plus/" + zipPath, true);
            }
        } catch (com.alibaba.fastjson2.JSONException e) {
            PluginLogger.error(
                    "Malformed JSON shader file. File: " + PathUtils.displayPath(sourcePath), e);
        } catch (Throwable e) {
            PluginLogger.error(
                    "Error opening a JSON shader file. Make sure it's valid or delete it. File: " + PathUtils.displayPath(sourcePath), e);
        }
    }


    // Narrower than the check in fixShaderJson: only JSONs under shaders/core/ are patched, so
    // that method's IllegalArgumentException is not reached from these callers.
    private static boolean isCoreShaderJson(String entryName) {
        return entryName.endsWith(".json") && entryName.startsWith("assets/minecraft/shaders/core/");
    }

    // Consumes the stream; a ZipException, such as a duplicate entry name, is logged and the entry
    // skipped, while other IOExceptions propagate and abort writeZip.
    private void writeStreamEntry(InputStream inputStream, String path, ZipOutputStream zipOutputStream, byte[] buffer) throws IOException {
        path = PathUtils.normalizePath(path);

        // The content is needed twice, once to check the shader and once to copy, but the stream
        // can be read only once.
        if (ItemsAdderSettings.preShadersFixEnabled && isCoreShaderJson(path)) {
            try {
                 // The shader check reads the whole stream, so its content is buffered and the
                 // copy loop below reads from that buffer.
                 byte[] content = IOUtils.toByteArray(inputStream);
                 inputStream = new ByteArrayInputStream(content);
                 fixShaderJson("(stream)", path, PathUtils.readStreamAsString(new ByteArrayInputStream(content)), true);
            } catch (Throwable throwable) {
                PluginLogger.error("Error handling legacy shaders", throwable);
            }
        }

        ZipEntry entry = new ZipEntry(path);
        try {
            zipOutputStream.putNextEntry(entry);

            int len;
            try {
                while (true) {
                    if ((len = inputStream.read(buffer)) < 0) break;
                    zipOutputStream.write(buffer, 0, len);
                }
            } finally {
                zipOutputStream.closeEntry();
                // Runs after the entry's data is written, only when protectFromUnzip1 is set.
                if (ItemsAdderSettings.protectFromUnzip1)
                    ResourcePackObfuscator.obfuscateZipEntry(entry);
            }
        } catch (ZipException e) {
            PluginLogger.warn("Stream compression skipped. Duplicate found: (stream)" + " -> '" + path + "' | " + e.getMessage());
        } finally {
            zipOutputStream.closeEntry();
        }
    }

    // Unlike writeStreamEntry, any Throwable while copying is logged and swallowed here, so one
    // unreadable file does not abort the whole zip. When the shader check applies, the source file
    // is opened twice: once to read its text, once to copy it.
    private void writeFileEntry(String absoluteSourcePath, String path, ZipOutputStream zipOutputStream, byte[] buffer) throws IOException {
        path = PathUtils.normalizePath(path);

        if (ItemsAdderSettings.preShadersFixEnabled && isCoreShaderJson(path)) {
            try (InputStream inputStream = new FileInputStream(absoluteSourcePath)) {
                fixShaderJson(absoluteSourcePath, path, PathUtils.readStreamAsString(inputStream), true);
            } catch (Throwable throwable) {
                PluginLogger.error("Error handling legacy shaders", throwable);
            }
        }

        ZipEntry entry = new ZipEntry(path);
        try {
            zipOutputStream.putNextEntry(entry);

            try (FileInputStream inputStream = new FileInputStream(absoluteSourcePath)) {
                int len;
                while ((len = inputStream.read(buffer)) >= 0) {
                    zipOutputStream.write(buffer, 0, len);
                }
            } finally {
                zipOutputStream.closeEntry();
                if (ItemsAdderSettings.protectFromUnzip1)
                    ResourcePackObfuscator.obfuscateZipEntry(entry);
            }
        } catch (ZipException e) {
            PluginLogger.warn(
                    "File compression skipped. Duplicate found: '"
                            + PathUtils.displayPath(absoluteSourcePath) + "' -> '" + path + "' | " + e.getMessage());
        } catch (Throwable throwable) {
            PluginLogger.warn(
                    "File compression skipped. Duplicate found '"
                            + PathUtils.displayPath(absoluteSourcePath) + "' -> '" + path + "'");
            PluginLogger.error("Uncaught error", throwable);
        } finally {
            zipOutputStream.closeEntry();
        }
    }

    // Reads the resource from the classpath root ("/" + resource) and copies it to path. In the
    // shader branch a missing resource returns before any zip entry is created; failures of
    // putNextEntry close the entry and skip it. Shader patches here pass logWarn false, so bundled
    // shaders are fixed silently.
    private void writeBundledEntry(String resource, String path, ZipOutputStream zipOutputStream, byte[] buffer) throws IOException {
        path = PathUtils.normalizePath(path);

        if (ItemsAdderSettings.preShadersFixEnabled && isCoreShaderJson(path)) {
            try (InputStream inputStream = getClass().getResourceAsStream("/" + resource)) {
                if (inputStream == null) {
                    PluginLogger.warn(
                            "Bundled file compression failed '"
                                    + PathUtils.displayPath(resource) + "' -> '" + path + "'");
                    PluginLogger.warn("Bundled file is null.");
                    return;
                } else {
                    fixShaderJson(resource, path, PathUtils.readStreamAsString(inputStream), false);
                }
            } catch (Throwable throwable) {
                PluginLogger.error("Error handling legacy shaders", throwable);
            }
        }

        ZipEntry entry = new ZipEntry(path);
        try {
            zipOutputStream.putNextEntry(entry);
        } catch (ZipException e) {
            PluginLogger.warn("Bundled file compression skipped. Duplicate found '" + PathUtils.displayPath(resource) + "' -> '" + path + "' | " + e.getMessage());
            zipOutputStream.closeEntry();
            return;
        } catch (Throwable throwable) {
            PluginLogger.error("Bundled file compression skipped. Duplicate found '" + PathUtils.displayPath(resource) + "' -> '" + path + "'");
            PluginLogger.error("Uncaught error", throwable);
            zipOutputStream.closeEntry();
            return;
        }

        // Opened again because the shader branch above already consumed its own stream.
        try (InputStream inputStream = getClass().getResourceAsStream("/" + resource)) {
            if (inputStream == null) {
                PluginLogger.warn(
                        "Bundled file compression failed '"
                                + PathUtils.displayPath(resource) + "' -> '" + path + "'");
                PluginLogger.warn("Bundled file is null.");
                zipOutputStream.closeEntry();
                return;
            }

            int len;
            while ((len = inputStream.read(buffer)) >= 0) {
                zipOutputStream.write(buffer, 0, len);
            }
        } finally {
            zipOutputStream.closeEntry();
            if (ItemsAdderSettings.protectFromUnzip1)
                ResourcePackObfuscator.obfuscateZipEntry(entry);
        }

    }

    // First pass reads each pack folder's pack.mcmeta and adds every file under each
    // overlays.entries[].directory, with a zip path relative to the pack folder and checked
    // against existing streams. Second pass walks the content folders, mapping each file to
    // "assets" plus its path relative to the folder's parent, e.g. folder "/p/ns" and file
    // "/p/ns/textures/x.png" give "assets/ns/textures/x.png". Finally pack.png goes to the zip
    // root.
    void collectPackFiles() {
        // Files already handled as overlays, so the second pass does not add them again under an
        // assets path.
        List<File> processedOverlayFiles = new ArrayList<>();
        try {
            // One try wraps the whole loop, so an error in one pack.mcmeta stops overlay
            // collection for all later pack folders; errors inside a single overlay entry are
            // caught per entry below.
            for (File packFolder : (List<File>) ItemRegistry.getInstance().packFolders) {
                if (packFolder.getName().startsWith(".")) continue;

                File packMcmeta = new File(packFolder, "pack.mcmeta");
                if (!packMcmeta.exists()) continue;


                JSONObject json = FastJsonUtils.readJsonFile(packMcmeta);

                File packMcmetaParentFolder = packMcmeta.getParentFile();

                if (json.containsKey("overlays") && json.getJSONObject("overlays").containsKey("entries")) {
                    json.getJSONObject("overlays").getJSONArray("entries").forEach(object -> {
                        try {
                            JSONObject entry = (JSONObject) object;
                            final String overlayDirectoryName = entry.getString("directory");
                            if (StringUtils.isBlank(overlayDirectoryName)) {
                                PluginLogger.warn("Overlay 'directory' attribute is empty in: " + PathUtils.displayPath(packMcmetaParentFolder));
                                return;
                            }
                            File overlayDir = new File(packMcmetaParentFolder, overlayDirectoryName);

                            if (!overlayDir.exists()) {
                                PluginLogger.warn("Overlay directory '" + overlayDirectoryName + "' not found in: " + PathUtils.displayPath(packMcmetaParentFolder));
                                return;
                            }

                            for (File file : FileUtils.listFiles(overlayDir, null, true)) {
                                if (ignoredExtensions.contains(FilenameUtils.getExtension(file.getName())))
                                    continue;

                                String entryPath = PathUtils.normalizePath(file.getAbsolutePath().replace(packMcmetaParentFolder.getAbsolutePath(), ""));

                                addFile(file, entryPath, true);
                                if (ItemsAdderSettings.logResourcePackOverlays)
                                    PluginLogger.log(ChatColor.AQUA + "[Pack] Added overlay file: " + entryPath);
                                // Recorded even when addFile rejected the file, so it is not
                                // retried in the second pass.
                                processedOverlayFiles.add(file);
                            }
                        } catch (Exception e) {
                            PluginLogger.error("Error adding overlay.", e);
                        }
                    });
                }
            }
        } catch (Exception e) {
            PluginLogger.error("Error adding overlays.", e);
        }

        for (final File contentsFolder : (List<File>) ItemRegistry.getPackFolders()) {
            final Collection<File> files = CustomFileFilter.listFiles(contentsFolder, this.ignoredExtensions);

            for (final File srcFile : files) {
                if (processedOverlayFiles.contains(srcFile)) { // Already added since this is an overlay file
                    continue;
                }

                final String entryPath = PathUtils.normalizePath("assets" + srcFile.getAbsolutePath()
                        .replace(
                                contentsFolder.getParentFile().getAbsolutePath(),
                                ""
                        ));

                // Every branch below ends in skipping the file, so a generated stream always takes
                // precedence over an on-disk file at the same zip path.
                if (streamEntries.containsKey(entryPath)) {
                    if (entryPath.startsWith("assets/minecraft/atlases/")) {
                        continue;
                    }

                    if (entryPath.equals("assets/minecraft/font/default.json")) {
                        continue;
                    }

                    if (entryPath.startsWith("assets/minecraft/lang/")) {
                        continue;
                    }

                    if (entryPath.startsWith("assets/minecraft/blockstates/")) {
                        continue;
                    }

                    if (entryPath.startsWith("assets/minecraft/models/item/")) {

                    }

                    continue;
                }

                // Invalid names are logged inside isValidPackPath and the file is left out of the
                // pack.
                if (!isValidPackPath(PathUtils.fileAbsPath(srcFile)))
                    continue;

                if (addFile(srcFile, entryPath, false) && ItemsAdderSettings.logResourcePackFiles) {
                    PluginLogger.log("[Pack] Added file: " + PathUtils.displayPath(srcFile));
                }
            }
        }


        // Optional; only added when the registry returns a file.
        final File packPng = ItemRegistry.getOutputFile("pack.png");
        if (packPng != null) {
            addFile(packPng, packPng.getName(), false);
        }
    }

    public static void logAllowedCharacters() {
        PluginLogger.error("Allowed characters: _ . - abcdefghijklmnopqrstuvwxyz 1234567890");
    }

    // Text files outside minecraft/texts/ pass unchecked. After removing a leading "assets/", the
    // second segment is treated as the namespace and the rest from there is checked for path
    // characters: "contents/ns/textures/Foo.png" has namespace "ns" but fails on 'F'. Any
    // Throwable is printed and the path accepted.
    public static boolean isValidPackPath(String path) {
        try {
            if (!path.contains("minecraft/texts/") && path.endsWith(".txt")) return true; // txt files outside minecraft/texts/ are not checked

            String relativePath = PathUtils.displayPath(PathUtils.normalizePath(path));

            if (relativePath.startsWith("assets/"))
                relativePath = relativePath.substring("assets/".length());

            String pathToCheck;
            String[] split = relativePath.split("/");
            if (split.length < 2) {
                pathToCheck = relativePath;
            } else {
                String namespace = split[1];
                pathToCheck = relativePath.substring(relativePath.indexOf(namespace));
                if (!isValidNamespace(namespace)) {
                    PluginLogger.error("Invalid character in namespace '" + namespace + "' of file: " + PathUtils.displayPath(path));
                    return false;
                }
            }

            if (!hasValidPathChars(pathToCheck)) {
                PluginLogger.error("Invalid character in folders/name of file: " + PathUtils.displayPath(path));
                return false;
            }

            return true;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        return true;
    }

    // Allows a-z, 0-9, '/', ':', '_', '-' and '.'; an empty string passes.
    public static boolean hasValidPathChars(String namespace) {
        for (int i = 0; i < namespace.length(); ++i) {
            if (!isValidPathChar(namespace, i)) {
                return false;
            }
        }

        return true;
    }


    // Stricter than the path rules: only '#', '_', a-z and 0-9, so '-', '.' and '/' fail.
    public static boolean isValidKey(String string) {
        for (int i = 0; i < string.length(); ++i) {
            char c = string.charAt(i);
            if (c != '#' && c != '_' && (c < 'a' || c > 'z') && (c < '0' || c > '9')) {
                return false;
            }
        }

        return true;
    }

    private static boolean isValidPathChar(String namespace, int pos) {
        char c = namespace.charAt(pos);
        return c == '/' || c == ':' || c == '_' || c == '-' || c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '.';
    }

    // Like the path rules but without '/' and ':', so a namespace must be a single segment.
    public static boolean isValidNamespace(String namespace) {
        for (int i = 0; i < namespace.length(); ++i) {
            char c = namespace.charAt(i);
            if (c != '_' && c != '-' && (c < 'a' || c > 'z') && (c < '0' || c > '9') && c != '.') {
                return false;
            }
        }

        return true;
    }

    // Returns null, not an empty list, when every character is allowed; otherwise each bad
    // character in order, repeats kept, e.g. "Ab c" gives ['A', ' '].
    @Nullable
    public static List findInvalidPathChars(String namespace) {
        List invalids = null;

        for (int i = 0; i < namespace.length(); ++i) {
            char c = namespace.charAt(i);
            if (c != '/' && c != ':' && c != '_' && c != '-' && (c < 'a' || c > 'z') && (c < '0' || c > '9') && c != '.') {
                if (invalids == null) {
                    invalids = new ArrayList();
                }

                invalids.add(c);
            }
        }

        return invalids;
    }

    // Same as findInvalidPathChars except '.' is also reported, e.g. "a.b/C" gives ['.', 'C'].
    @Nullable
    public static List findInvalidChars(String namespace) {
        List invalids = null;

        for (int i = 0; i < namespace.length(); ++i) {
            char c = namespace.charAt(i);
            if (c != '/' && c != ':' && c != '_' && c != '-' && (c < 'a' || c > 'z') && (c < '0' || c > '9')) {
                if (invalids == null) {
                    invalids = new ArrayList();
                }

                invalids.add(c);
            }
        }

        return invalids;
    }
}
