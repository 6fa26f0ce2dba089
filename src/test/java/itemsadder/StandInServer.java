package itemsadder;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/**
 * Test helper for the *IT tests: a folder of its own under the Failsafe working folder with the
 * packaged plug-in in plugins/, settings pointed at the local stand-in servers and a content pack
 * "demo" holding the item demo:ruby; {@link #run} starts the stand-in server, feeds it launcher lines
 * and gives back what it printed.
 */
final class StandInServer {

    final Path dir;
    final Path data;
    final int port;
    final String local;
    /** The other plug-ins' stand-ins to load (the launcher's --with), or null. */
    String with;

    StandInServer(String name) throws IOException {
        dir = Path.of("").toAbsolutePath().resolve(name);
        data = dir.resolve("plugins/ItemsAdder");
        Files.createDirectories(data);
        Files.copy(Path.of(System.getProperty("plugin.jar")), dir.resolve("plugins/ItemsAdder.jar"), StandardCopyOption.REPLACE_EXISTING);
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        local = "http://127.0.0.1:" + port + "/";
        write("config.yml", "update-checker-url: \"" + local + "updates?resource_id=\"\n"
                + "resource-pack:\n  auto_apply:\n    enabled: true\n  hosting:\n    lobfile:\n      enabled: true\n      upload-url: \"" + local + "upload\"\n"
                + "advanced:\n  vanilla-assets-url: \"" + local + "assets/\"\n");
        write("secret.yml", "lobfile:\n  api_key: local-stand-in-key\n");
        write("contents/demo/configs/demo.yml", "info:\n  namespace: demo\nitems:\n  ruby:\n    name: Ruby\n"
                + "    resource:\n      material: PAPER\n      generate: true\n      texture: item/ruby\n");
        texture("contents/demo/resourcepack/assets/demo/textures/item/ruby.png");
    }

    /** Writes a file under the plug-in's data folder. */
    void write(String file, String text) throws IOException {
        Path path = data.resolve(file);
        Files.createDirectories(path.getParent());
        Files.writeString(path, text);
    }

    /** Writes a blank 16x16 texture under the plug-in's data folder. */
    void texture(String file) throws IOException {
        Path path = data.resolve(file);
        Files.createDirectories(path.getParent());
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), "png", path.toFile());
    }

    /** Starts the server, feeds it the lines (then "stop") and returns its output once it has stopped. */
    String run(String... lines) throws Exception {
        List<String> classpath = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            // The plug-in comes only from its jar in plugins/, as on a real server.
            if (!entry.contains("test-classes") && !entry.endsWith("classes") && !entry.endsWith("ItemsAdder.jar"))
                classpath.add(entry);
        }
        Path log = dir.resolve("server.log");
        List<String> command = new ArrayList<>(List.of(ProcessHandle.current().info().command().orElse("java"),
                "-cp", String.join(File.pathSeparator, classpath), "standin.Launcher", ".", "--local-servers", String.valueOf(port)));
        if (with != null) command.addAll(List.of("--with", with));
        Process server = new ProcessBuilder(command)
                .directory(dir.toFile()).redirectErrorStream(true).redirectOutput(log.toFile()).start();
        server.getOutputStream().write((String.join("\n", lines) + "\nstop\n").getBytes(StandardCharsets.UTF_8));
        server.getOutputStream().close();
        if (!server.waitFor(5, TimeUnit.MINUTES)) {
            server.destroyForcibly();
            throw new AssertionError("server did not stop");
        }
        return Files.readString(log);
    }
}
