// Stand-in for the outside servers the plug-in calls (vanilla asset download, pack upload host, update check), on 127.0.0.1.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.logging.Logger;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.bukkit.Material;

/**
 * One small HTTP server on 127.0.0.1 that does the outside servers' work from a folder (root):
 * <ul>
 * <li>{@code GET /assets/<version>/<name>.zip}: a zip of {@code root/assets/<version>/assets/minecraft/<name>/**}
 * (models, blockstates, items), entries named from {@code assets/}, with the assets {@link #computed} for the
 * materials of the stand-in server that the folder does not hold; {@code GET /assets/<version>/assets-list.txt}:
 * the file of that name in {@code root/assets/<version>/}, else the list of the files the folder holds, then the
 * computed paths it does not name;</li>
 * <li>{@code POST /upload} (multipart: {@code api_key}, {@code file}): stores the file under {@code root/uploads/}
 * and answers {@code {"url": ".../files/<id>.zip"}}; {@code GET /files/<id>.zip} serves it as application/zip;</li>
 * <li>{@code GET /updates?resource_id=<id>}: {@code {"response": {"success": true, "updates": [...]}}} with the
 * array held in {@code root/updates/<id>.json} (newest first; entries with id, version, title, time).</li>
 * </ul>
 */
public final class LocalServers {
    private final HttpServer http;
    private final Path root;
    private final Logger logger = Logger.getLogger("LocalServers");

    private LocalServers(Path root, int port) throws IOException {
        this.root = root;
        this.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/assets/", this::assets);
        http.createContext("/upload", this::upload);
        http.createContext("/files/", this::files);
        http.createContext("/updates", this::updates);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "Local server");
            t.setDaemon(true);
            return t;
        }));
    }

    /**
     * Starts the servers on 127.0.0.1:port (0 picks a free port) over the folder root, after copying into it
     * the bundled stand-in data (resources local-servers/**: asset set, update list) that it does not hold yet.
     */
    public static LocalServers start(File root, int port) throws IOException {
        seed(root.toPath());
        LocalServers servers = new LocalServers(root.toPath(), port);
        servers.http.start();
        servers.logger.info("Local stand-in servers on " + servers.baseUrl() + " (assets/, upload, files/, updates) over " + root);
        return servers;
    }

    private static void seed(Path root) throws IOException {
        Path source;
        try {
            source = Path.of(LocalServers.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
        if (Files.isDirectory(source)) {
            copyMissing(source.resolve("local-servers"), root);
        } else {
            try (FileSystem jar = FileSystems.newFileSystem(source)) {
                copyMissing(jar.getPath("/local-servers"), root);
            }
        }
    }

    private static void copyMissing(Path from, Path root) throws IOException {
        if (!Files.isDirectory(from)) return;
        try (Stream<Path> files = Files.walk(from)) {
            for (Path p : files.filter(Files::isRegularFile).toList()) {
                Path to = root.resolve(from.relativize(p).toString());
                if (Files.exists(to)) continue;
                Files.createDirectories(to.getParent());
                Files.copy(p, to);
            }
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static void sendJson(HttpExchange ex, int status, JsonObject json) throws IOException {
        send(ex, status, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
    }

    /** A path segment that stays inside its folder. */
    private static boolean safe(String segment) {
        return !segment.isEmpty() && !segment.contains("..") && !segment.contains("/") && !segment.contains("\\");
    }

    private void assets(HttpExchange ex) throws IOException {
        String[] parts = ex.getRequestURI().getPath().substring("/assets/".length()).split("/");
        if (parts.length != 2 || !safe(parts[0]) || !safe(parts[1])) {
            notFound(ex);
            return;
        }
        Path versionDir = root.resolve("assets").resolve(parts[0]);
        String name = parts[1];
        if (!Files.isDirectory(versionDir)) {
            notFound(ex);
            return;
        }
        if (name.endsWith(".zip")) {
            Path folder = versionDir.resolve("assets/minecraft").resolve(name.substring(0, name.length() - 4));
            if (!Files.isDirectory(folder)) {
                notFound(ex);
                return;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> files = Files.walk(folder)) {
                for (Path p : files.filter(Files::isRegularFile).sorted().toList()) {
                    zip.putNextEntry(new ZipEntry(versionDir.relativize(p).toString().replace('\\', '/')));
                    Files.copy(p, zip);
                    zip.closeEntry();
                }
                for (Map.Entry<String, String> e : computed(versionDir).entrySet()) {
                    if (e.getValue() == null || !e.getKey().startsWith(folder.getFileName() + "/")) continue;
                    zip.putNextEntry(new ZipEntry("assets/minecraft/" + e.getKey()));
                    zip.write(e.getValue().getBytes(StandardCharsets.UTF_8));
                    zip.closeEntry();
                }
            }
            send(ex, 200, "application/zip", bytes.toByteArray());
        } else if (name.equals("assets-list.txt")) {
            Path list = versionDir.resolve(name);
            List<String> paths = new ArrayList<>();
            if (Files.isRegularFile(list)) {
                paths.addAll(Files.readAllLines(list));
            } else {
                try (Stream<Path> files = Files.walk(versionDir)) {
                    for (Path p : files.filter(Files::isRegularFile).sorted().toList()) paths.add(versionDir.relativize(p).toString().replace('\\', '/'));
                }
            }
            paths.add("# Computed for the stand-in server's materials (textures named, not served):");
            for (String path : computed(versionDir).keySet()) if (!paths.contains(path)) paths.add(path);
            send(ex, 200, "text/plain", String.join("\n", paths).getBytes(StandardCharsets.UTF_8));
        } else {
            Path file = versionDir.resolve(name);
            if (Files.isRegularFile(file)) send(ex, 200, "application/octet-stream", Files.readAllBytes(file));
            else notFound(ex);
        }
    }

    /**
     * The game's assets for every material the stand-in server knows (paths under assets/minecraft/ to JSON; a
     * texture the JSON names maps to null: listed, not served), less the files the version folder holds. A block
     * has a cube_all model and a blockstate of one variant; an item an item model (a solid block's names the block
     * model, a tool's the handheld parent, any other's the generated one with the item's texture) and, where the
     * version folder has item definitions, a definition naming that model.
     */
    private static Map<String, String> computed(Path versionDir) {
        Path minecraft = versionDir.resolve("assets/minecraft");
        boolean definitions = Files.isDirectory(minecraft.resolve("items"));
        Map<String, String> out = new TreeMap<>();
        for (Material m : Material.values()) {
            if (m.isAir()) continue;
            String name = m.getKey().getKey();
            if (m.isBlock()) {
                out.put("models/block/" + name + ".json", "{\"parent\": \"minecraft:block/cube_all\", \"textures\": {\"all\": \"minecraft:block/" + name + "\"}}");
                out.put("blockstates/" + name + ".json", "{\"variants\": {\"\": {\"model\": \"minecraft:block/" + name + "\"}}}");
                out.put("textures/block/" + name + ".png", null);
            }
            if (!m.isItem()) continue;
            boolean block = m.isBlock() && m.isSolid();
            String model = (block ? "minecraft:block/" : "minecraft:item/") + name;
            String parent = name.matches(".*_(sword|pickaxe|axe|shovel|hoe)|stick|mace|fishing_rod|carrot_on_a_stick") ? "handheld" : "generated";
            out.put("models/item/" + name + ".json", block ? "{\"parent\": \"" + model + "\"}"
                    : "{\"parent\": \"minecraft:item/" + parent + "\", \"textures\": {\"layer0\": \"" + model + "\"}}");
            if (!block) out.put("textures/item/" + name + ".png", null);
            if (definitions) out.put("items/" + name + ".json", "{\"model\": {\"type\": \"minecraft:model\", \"model\": \"" + model + "\"}}");
        }
        out.keySet().removeIf(path -> Files.exists(minecraft.resolve(path)));
        return out;
    }

    private void upload(HttpExchange ex) throws IOException {
        if (!ex.getRequestMethod().equals("POST")) {
            send(ex, 405, "text/plain", new byte[0]);
            return;
        }
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) {
            send(ex, 400, "text/plain", "multipart/form-data expected".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String boundary = contentType.substring(b + "boundary=".length()).replace("\"", "").split(";")[0].trim();
        byte[] body = ex.getRequestBody().readAllBytes();
        String apiKey = null;
        byte[] file = null;
        for (byte[][] part : parts(body, ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1))) {
            String headers = new String(part[0], StandardCharsets.UTF_8);
            if (headers.contains("name=\"api_key\"")) apiKey = new String(part[1], StandardCharsets.UTF_8).trim();
            else if (headers.contains("name=\"file\"")) file = part[1];
        }
        JsonObject json = new JsonObject();
        if (apiKey == null || apiKey.isEmpty() || file == null) {
            json.addProperty("success", false);
            json.addProperty("error", apiKey == null || apiKey.isEmpty() ? "api_key missing" : "file missing");
            sendJson(ex, 400, json);
            return;
        }
        String id = UUID.randomUUID().toString().replace("-", "");
        Path dir = root.resolve("uploads");
        Files.createDirectories(dir);
        Files.write(dir.resolve(id + ".zip"), file);
        logger.info("Stored upload " + id + ".zip (" + file.length + " bytes)");
        json.addProperty("success", true);
        json.addProperty("url", baseUrl() + "files/" + id + ".zip");
        sendJson(ex, 200, json);
    }

    /** The parts of a multipart body: {headers, content} each. */
    private static List<byte[][]> parts(byte[] body, byte[] delimiter) {
        List<byte[][]> out = new ArrayList<>();
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int from = start + delimiter.length;
            if (from + 1 < body.length && body[from] == '-' && body[from + 1] == '-') break;
            from += 2; // CRLF after the delimiter
            int next = indexOf(body, delimiter, from);
            if (next < 0) break;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), from);
            if (headerEnd < 0 || headerEnd > next) break;
            byte[] headers = java.util.Arrays.copyOfRange(body, from, headerEnd);
            byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, next - 2));
            out.add(new byte[][]{headers, content});
            start = next;
        }
        return out;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    private void files(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/files/".length());
        Path file = root.resolve("uploads").resolve(name);
        if (!safe(name) || !Files.isRegularFile(file)) {
            notFound(ex);
            return;
        }
        send(ex, 200, "application/zip", Files.readAllBytes(file));
    }

    private void updates(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        String id = null;
        if (query != null) {
            for (String kv : query.split("&")) {
                if (kv.startsWith("resource_id=")) id = URLDecoder.decode(kv.substring("resource_id=".length()), StandardCharsets.UTF_8);
            }
        }
        JsonObject response = new JsonObject();
        Path file = id == null || !safe(id) ? null : root.resolve("updates").resolve(id + ".json");
        if (file == null || !Files.isRegularFile(file)) {
            response.addProperty("success", false);
        } else {
            JsonArray updates = JsonParser.parseString(Files.readString(file)).getAsJsonArray();
            response.addProperty("success", true);
            response.add("updates", updates);
        }
        JsonObject json = new JsonObject();
        json.add("response", response);
        sendJson(ex, 200, json);
    }
}
