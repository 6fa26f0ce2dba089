package itemsadder;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;

/**
 * Starts the stand-in server with the packaged plug-in and a one-item content pack, and runs the
 * jobs a server owner runs first: info, the update notice, debug and cache cleaning, giving, removing, dropping and renaming an item, reload, building and uploading the pack,
 * and sending it to a player who joins.
 */
class ServerStartIT {

    @Test
    void startGiveReloadAndZip() throws Exception {
        StandInServer server = new StandInServer("start");
        Path data = server.data;
        String local = server.local;
        Files.deleteIfExists(data.resolve("output/generated.zip"));
        // An id cached for an item that is no longer in the content, for /iacleancache.
        server.write("storage/items_ids_cache.yml", "PAPER:\n  demo:gone: 100001\n");
        String out = server.run(
                "wait 100", "iainfo", "join Steve op", "cmd Steve iaget demo:ruby 2", "iagive Steve demo:ruby 3",
                "iaremove Steve demo:ruby 1", "inv Steve", "iadrop demo:ruby Steve 1", "cmd Steve iarename Gem", "inv Steve",
                "cmd Steve iadebug region", "iacleancache items", "wait 20", "iareload", "wait 60", "iazip", "wait 60", "acceptprivacy", "wait 200", "cmd Steve iasha1 local", "wait 20",
                "join Alex", "wait 40", "sent Alex", "pack Alex declined");

        assertTrue(out.contains("Enabling ItemsAdder"), out);
        assertTrue(out.contains("Items: 1"), out);
        assertTrue(out.contains("You obtained demo:ruby"), out);
        assertTrue(out.contains("Given demo:ruby to Steve."), out);
        assertTrue(out.contains("Removed demo:rubyx1 from Steve."), out);
        assertTrue(out.contains("PAPER x 4, CraftMetaItem{display-name=Ruby"), out);
        assertTrue(out.contains("Dropped demo:ruby at Steve."), out);
        assertTrue(out.contains("PAPER x 4, CraftMetaItem{display-name=Gem"), out);
        assertTrue(out.contains("[to Steve] [IA] Region: "), out);
        assertTrue(out.contains("Removed unused item demo:gone (PAPER) with id 100001"), out);
        // The update notice, to an operator who joins.
        assertTrue(out.contains("[to Steve] [IA] §aUPDATE available"), out);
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
