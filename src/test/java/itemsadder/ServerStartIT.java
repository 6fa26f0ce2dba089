package itemsadder;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

/**
 * Starts the stand-in server with the packaged plug-in and a one-item content pack, and runs the
 * jobs a server owner runs first: info, giving, removing, dropping and renaming an item, reload, building and uploading the pack,
 * and sending it to a player who joins.
 */
class ServerStartIT {

    @Test
    void startGiveReloadAndZip() throws Exception {
        Path dir = Path.of("").toAbsolutePath();
        Path data = dir.resolve("plugins/ItemsAdder");
        Files.createDirectories(data);
        Files.copy(Path.of(System.getProperty("plugin.jar")), dir.resolve("plugins/ItemsAdder.jar"), StandardCopyOption.REPLACE_EXISTING);
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        String local = "http://127.0.0.1:" + port + "/";
        Files.writeString(data.resolve("config.yml"), "update-checker-url: \"" + local + "updates?resource_id=\"\n"
                + "resource-pack:\n  auto_apply:\n    enabled: true\n  hosting:\n    lobfile:\n      enabled: true\n      upload-url: \"" + local + "upload\"\n"
                + "advanced:\n  vanilla-assets-url: \"" + local + "assets/\"\n");
        Files.writeString(data.resolve("secret.yml"), "lobfile:\n  api_key: local-stand-in-key\n");
        Path pack = data.resolve("contents/demo");
        Files.createDirectories(pack.resolve("configs"));
        Files.writeString(pack.resolve("configs/demo.yml"), "info:\n  namespace: demo\nitems:\n  ruby:\n    name: Ruby\n"
                + "    resource:\n      material: PAPER\n      generate: true\n      texture: item/ruby\n");
        Path texture = pack.resolve("resourcepack/assets/demo/textures/item/ruby.png");
        Files.createDirectories(texture.getParent());
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), "png", texture.toFile());
        Files.deleteIfExists(data.resolve("output/generated.zip"));

        List<String> classpath = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            // The plug-in comes only from its jar in plugins/, as on a real server.
            if (!entry.contains("test-classes") && !entry.endsWith("classes") && !entry.endsWith("ItemsAdder.jar"))
                classpath.add(entry);
        }
        Path log = dir.resolve("server.log");
        Process server = new ProcessBuilder(ProcessHandle.current().info().command().orElse("java"),
                "-cp", String.join(File.pathSeparator, classpath), "standin.Launcher", ".", "--local-servers", String.valueOf(port))
                .redirectErrorStream(true).redirectOutput(log.toFile()).start();
        server.getOutputStream().write(String.join("\n",
                "wait 100", "iainfo", "join Steve op", "cmd Steve iaget demo:ruby 2", "iagive Steve demo:ruby 3",
                "iaremove Steve demo:ruby 1", "inv Steve", "iadrop demo:ruby Steve 1", "cmd Steve iarename Gem", "inv Steve",
                "iareload", "wait 60", "iazip", "wait 60", "acceptprivacy", "wait 200", "cmd Steve iasha1 local", "wait 20",
                "join Alex", "wait 40", "sent Alex", "pack Alex declined", "stop", "").getBytes(StandardCharsets.UTF_8));
        server.getOutputStream().close();
        assertTrue(server.waitFor(5, TimeUnit.MINUTES), "server did not stop");
        String out = Files.readString(log);

        assertTrue(out.contains("Enabling ItemsAdder"), out);
        assertTrue(out.contains("Items: 1"), out);
        assertTrue(out.contains("You obtained demo:ruby"), out);
        assertTrue(out.contains("Given demo:ruby to Steve."), out);
        assertTrue(out.contains("Removed demo:rubyx1 from Steve."), out);
        assertTrue(out.contains("PAPER x 4, CraftMetaItem{display-name=Ruby"), out);
        assertTrue(out.contains("Dropped demo:ruby at Steve."), out);
        assertTrue(out.contains("PAPER x 4, CraftMetaItem{display-name=Gem"), out);
        // Loaded at the start, again by iareload and again before the pack is built.
        assertTrue(out.split("\\[Content] Loaded 1 items", -1).length - 1 >= 3, out);
        assertTrue(out.contains("Finished uploading resourcepack: " + local + "files/"), out);
        // A player joining once the pack is uploaded is sent it, and declining it kicks.
        assertTrue(out.contains("ClientboundResourcePackPushPacket[id="), out);
        assertTrue(out.contains("url=" + local + "files/"), out);
        assertTrue(out.contains("[kick Alex] You must accept the resource pack."), out);
        assertTrue(out.matches("(?s).*SHA1: [0-9a-f]{40}.*"), out);
        try (ZipFile zip = new ZipFile(data.resolve("output/generated.zip").toFile())) {
            assertTrue(zip.getEntry("assets/demo/textures/item/ruby.png") != null);
            assertTrue(zip.getEntry("assets/demo/models/item/ia_auto/ruby.json") != null);
        }
    }
}
