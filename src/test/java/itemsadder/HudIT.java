package itemsadder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;

import com.google.gson.JsonParser;

/**
 * Font images, HUDs with player stats, sounds and the pack hosts, each from a content file of its
 * own on the stand-in server.
 */
class HudIT {

    static final String IMAGES = "font_images:\n"
            + "  heart: {path: font/heart.png, symbol: \"\uE100\", show_in_gui: true}\n"
            + "  half: {path: font/heart.png, symbol: \"\uE101\"}\n"
            + "  empty: {path: font/heart.png, symbol: \"\uE102\"}\n";

    static StandInServer server(String name, String content) throws Exception {
        StandInServer server = new StandInServer(name);
        server.write("contents/hud/configs/hud.yml", "info:\n  namespace: hud\n" + content);
        server.texture("contents/hud/resourcepack/assets/hud/textures/font/heart.png");
        edit(server, "advanced:\n", "advanced:\n  ffmpeg:\n    download: false\n");
        return server;
    }

    /** Replaces text in the test settings. */
    static void edit(StandInServer server, String from, String to) throws Exception {
        Path config = server.data.resolve("config.yml");
        Files.writeString(config, Files.readString(config).replace(from, to));
    }

    /** Switches the upload host of the test settings for another host. */
    static void host(StandInServer server, String host) throws Exception {
        edit(server, "lobfile:\n      enabled: true", "lobfile:\n      enabled: false\n    " + host);
    }

    static String sha1(Path file) throws Exception {
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(Files.readAllBytes(file)));
    }

    @Test
    void fontImagesInBookAndChat() throws Exception {
        String out = server("images", IMAGES).run("wait 100", "join Steve op", "cmd Steve iaimage", "cmd Steve iaimage hi :heart:", "sent Steve");

        assertFalse(out.contains("GUI error"), out);
        assertTrue(out.matches("(?s).*\\[book to Steve] .*\uE100.* :heart:.*"), out);
        assertTrue(out.contains("PLAY.SERVER.CHAT {Object={5=Component{<Steve> hi \uE100}}}"), out);
    }

    @Test
    void hudShowsPlayerStatAndIahudHidesIt() throws Exception {
        StandInServer server = server("hud", IMAGES + "huds:\n  untyped:\n    images: {positive: hud:heart}\n  mana:\n    type: STATUS\n"
                + "    images: {positive: hud:heart, half: hud:half, negative: hud:empty}\n"
                + "    value: {min: 0, max: 10, start: 10, player_stat_name: mana}\n");
        String out = server.run("wait 100", "join Steve op", "cmd Steve iaplayerstat write Steve mana x", "cmd Steve iaplayerstat write Steve mana 3",
                "cmd Steve iaplayerstat read Steve mana", "wait 30", "sent Steve", "cmd Steve iahud hud:mana", "wait 30", "sent Steve");

        assertFalse(out.contains("executing command 'iaplayerstat'"), out);
        assertTrue(out.contains("[to Steve] Value: 3.0"), out);
        String[] sent = out.split("Game packets sent to Steve");
        String shown = sent[1].substring(sent[1].lastIndexOf("ActionBarTextPacket"));
        assertTrue(shown.matches("(?s)[^\n]*\uE100[^\n]*\uE101[^\n]*\uE102[^\n]*\uE102[^\n]*\uE102.*"), shown);
        String hidden = sent[2].substring(sent[2].lastIndexOf("ActionBarTextPacket"));
        assertTrue(hidden.startsWith("ActionBarTextPacket[text=Component{}]"), hidden);
    }

    @Test
    void soundIsPackedSelfHostedAndPlayed() throws Exception {
        StandInServer server = server("sounds", "sounds:\n  song: {path: music/song, settings: {duration_seconds: 1}}\n"
                + "items:\n  blade: {resource: {material: IRON_SWORD, generate: true, texture: font/heart}}\n");
        server.write("contents/hud/resourcepack/assets/hud/sounds/music/song.ogg", "OggS");
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        host(server, "self-host:\n      enabled: true\n      pack-port: " + port);
        String out = server.run("wait 100", "iazip", "wait 200", "iareload", "wait 150", "join Steve", "iaplaysound hud:song Steve", "iasha1 online", "wait 40", "sent Steve");

        Path zip = server.data.resolve("output/generated.zip");
        assertTrue(out.contains("url=http://127.0.0.1:" + port + "/generated.zip, hash=" + sha1(zip)), out);
        assertTrue(out.contains("SHA1: " + sha1(zip)), out);
        assertTrue(out.contains("[sound to Steve] hud:song"), out);
        try (ZipFile file = new ZipFile(zip.toFile())) {
            assertTrue(file.getEntry("assets/hud/sounds/music/song.ogg") != null);
            String sounds = new String(file.getInputStream(file.getEntry("assets/hud/sounds.json")).readAllBytes());
            assertEquals("hud:music/song", JsonParser.parseString(sounds).getAsJsonObject().getAsJsonObject("song")
                    .getAsJsonArray("sounds").get(0).getAsJsonObject().get("name").getAsString());
            String blade = new String(file.getInputStream(file.getEntry("assets/hud/models/item/ia_auto/blade.json")).readAllBytes());
            assertEquals("minecraft:item/handheld", JsonParser.parseString(blade).getAsJsonObject().get("parent").getAsString());
        }
    }

    @Test
    void externalHostIsCheckedAndSent() throws Exception {
        StandInServer server = server("external", "");
        Path pack = server.dir.resolve("local-servers/uploads/pack.zip");
        Files.createDirectories(pack.getParent());
        new ZipOutputStream(Files.newOutputStream(pack)).close();
        host(server, "external-host:\n      enabled: true\n      url: \"" + server.local + "files/pack.zip\"");
        // An empty pack id is taken as none.
        edit(server, "resource-pack:\n", "resource-pack:\n  uuid: \"\"\n");
        String out = server.run("wait 100", "join Steve", "wait 20", "sent Steve");

        assertTrue(out.contains("url=" + server.local + "files/pack.zip, hash=" + sha1(pack)), out);
    }
}
