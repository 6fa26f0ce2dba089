package itemsadder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Scripts named by a content file: run by an item's right click, compiled once and cached, reported
 * and disabled on forbidden code, reloaded alone; and the API they see, with the events a listener gets.
 */
class ScriptIT {

    /** A server whose item demo:wand (also a block) runs the script demo:hello on a right click. */
    private static StandInServer server(String name, String script) throws Exception {
        StandInServer server = new StandInServer(name);
        server.write("contents/demo/configs/wand.yml", "info:\n  namespace: demo\nscripts:\n  hello:\n    path: hello\n"
                + "items:\n  wand:\n    resource:\n      material: PAPER\n      generate: true\n      texture: item/ruby\n"
                + "    behaviours:\n      block:\n        placed_model:\n          type: REAL_NOTE\n    events:\n      interact_right:\n        script:\n          name: hello\n");
        server.write("scripts/demo/hello.java", script);
        return server;
    }

    @Test
    void looseScriptRunsOnRightClick() throws Exception {
        StandInServer server = server("script-use", "import \"org.bukkit.Sound\"\nsetDataInt(block($player.getLocation()), \"demo\", \"n\", 3);\n"
                + "msg($player, \"Hello \" + $player.getName() + getDataInt(block($player.getLocation()), \"demo\", \"n\", 0));\nsetHeld($player, \"demo:ruby\");\n");
        String out = server.run("wait 300", "join Steve op", "cmd Steve iaget demo:wand 1", "use Steve right", "inv Steve");
        assertTrue(out.contains("[to Steve] Hello Steve3"), out);
        assertTrue(out.contains("0: ItemStack{PAPER x 1, CraftMetaItem{display-name=Ruby"), out);
        assertTrue(Files.exists(server.data.resolve("storage/cache/compiled_scripts/iascript_generated/hello.class")));
    }

    @Test
    void classScriptSeesApiAndLoadEvent() throws Exception {
        String out = server("script-class", """
                import dev.lone.itemsadder.api.CustomBlock;
                import dev.lone.itemsadder.api.CustomStack;
                import dev.lone.itemsadder.api.ItemsAdder;
                import dev.lone.itemsadder.api.Events.ItemsAdderLoadDataEvent;
                import dev.lone.itemsadder.api.scriptinginternal.ItemScript;
                import org.bukkit.Bukkit;
                import org.bukkit.Location;
                import org.bukkit.entity.Player;
                import org.bukkit.event.*;
                import org.bukkit.inventory.ItemStack;
                import org.bukkit.plugin.Plugin;

                public class hello extends ItemScript implements Listener {
                    public void handleEvent(Plugin plugin, Event event, Player player, CustomStack stack, ItemStack item) {
                        Location above = player.getLocation().add(0, 2, 0);
                        CustomBlock.getInstance("demo:wand").place(above);
                        player.sendMessage(stack.getItemStack().getType() + " loaded " + ItemsAdder.areItemsLoaded()
                                + " placed " + CustomBlock.byAlreadyPlaced(above.getBlock()).getNamespacedID());
                        Bukkit.getPluginManager().registerEvents(this, plugin);
                    }

                    @EventHandler
                    public void onLoad(ItemsAdderLoadDataEvent event) {
                        Bukkit.getLogger().info("Data loaded: " + event.getCause());
                    }
                }
                """).run("wait 300", "join Steve op", "cmd Steve iaget demo:wand 1", "use Steve right", "iareload", "wait 200");
        assertTrue(out.contains("[to Steve] PAPER loaded true placed demo:wand"), out);
        assertTrue(out.contains("Data loaded: RELOAD"), out);
    }

    @Test
    void classScriptListensToTheEvents() throws Exception {
        StandInServer server = server("script-events", """
                import dev.lone.itemsadder.api.CustomFurniture;
                import dev.lone.itemsadder.api.CustomStack;
                import dev.lone.itemsadder.api.Events.*;
                import dev.lone.itemsadder.api.scriptinginternal.ItemScript;
                import org.bukkit.Bukkit;
                import org.bukkit.entity.Player;
                import org.bukkit.event.*;
                import org.bukkit.event.player.PlayerInteractEntityEvent;
                import org.bukkit.inventory.ItemStack;
                import org.bukkit.plugin.Plugin;

                public class hello extends ItemScript implements Listener {
                    static boolean registered;
                    public void handleEvent(Plugin plugin, Event event, Player player, CustomStack stack, ItemStack item) {
                        if (!registered) Bukkit.getPluginManager().registerEvents(this, plugin);
                        registered = true;
                    }
                    void got(Event e) {
                        Bukkit.getLogger().info("Got " + e.getEventName());
                        if (e instanceof FurnitureBreakEvent cancellable) cancellable.setCancelled(true);
                    }
                    @EventHandler void on(PlayerInteractEntityEvent e) {
                        Bukkit.getLogger().info("Furniture " + CustomFurniture.byAlreadySpawned(e.getRightClicked()).getItemStack().getType());
                    }
                    @EventHandler void on(CustomBlockPlaceEvent e) { got(e); }
                    @EventHandler void on(CustomBlockInteractEvent e) { got(e); }
                    @EventHandler void on(CustomBlockBreakEvent e) { got(e); }
                    @EventHandler void on(FurniturePlaceEvent e) { got(e); }
                    @EventHandler void on(FurniturePrePlaceEvent e) { got(e); }
                    @EventHandler void on(FurniturePlacedEvent e) { got(e); }
                    @EventHandler void on(FurniturePlaceSuccessEvent e) { got(e); }
                    @EventHandler void on(FurnitureInteractEvent e) { got(e); }
                    @EventHandler void on(FurnitureBreakEvent e) { got(e); }
                    @EventHandler void on(PlayerEmotePlayEvent e) { got(e); }
                    @EventHandler void on(PlayerEmoteEndEvent e) { got(e); }
                    @EventHandler void on(CustomEntityDeathEvent e) { got(e); }
                    @EventHandler void on(ItemsAdderPackCompressedEvent e) { got(e); }
                    @EventHandler void on(ResourcePackSendEvent e) { got(e); }
                }
                """);
        server.write("contents/demo/configs/more.yml", "info:\n  namespace: demo\nscripts:\n  dead:\n    path: dead\nitems:\n  chair:\n"
                + "    resource: {material: PAPER, generate: true, texture: item/ruby}\n    behaviours: {furniture: {}}\n"
                + "entities:\n  golem:\n    model_folder: golem\n    type: ZOMBIE\n    events: {death: {script: {name: dead}}}\n");
        server.write("scripts/demo/dead.java", "log(\"customEntity null: \" + ($customEntity == null));\n");
        server.write("contents/demo/resourcepack/assets/demo/models/golem/.metadata", FurnitureIT.MODEL);
        server.write("contents/demo/resourcepack/assets/demo/emotes/wave.player_animations",
                "{\"bones\":[],\"animations\":[{\"name\":\"wave\",\"loopMode\":\"once\",\"length\":1,\"bones\":{}}]}");
        // The wand block is placed, clicked and mined at 3 0 0; the chair (#3) placed, clicked and hit three times.
        List<String> lines = new ArrayList<>(List.of("wait 100", "join Steve op", "cmd Steve iaget demo:wand 1", "use Steve right",
                "use Steve right 3 -1 0 up", "wait 10", "use Steve right 3 0 0 up"));
        lines.addAll(BlocksIT.mine("3 0 0"));
        lines.addAll(List.of("cmd Steve iaget demo:chair 1", "use Steve right 0 0 2 up", "wait 20", "click Steve 3", "wait 6",
                "use Steve left", "wait 6", "use Steve left", "wait 6", "use Steve left", "wait 10", "near 0 1 2 1",
                "cmd Steve iaemote wave", "wait 60", "cmd Steve iaentity summon demo:golem", "wait 20", "hit Steve 17 30",
                "wait 60", "iazip", "wait 60", "acceptprivacy", "wait 200"));
        String out = server.run(lines.toArray(String[]::new));

        for (String event : List.of("CustomBlockPlace", "CustomBlockInteract", "CustomBlockBreak", "FurniturePlace", "FurniturePrePlace",
                "FurniturePlaced", "FurniturePlaceSuccess", "FurnitureInteract", "FurnitureBreak", "PlayerEmotePlay", "PlayerEmoteEnd",
                "CustomEntityDeath", "ItemsAdderPackCompressed", "ResourcePackSend"))
            assertTrue(out.contains("Got " + event + "Event\n"), event + "\n" + out);
        assertTrue(out.contains("Furniture PAPER"), out);
        // The cancelled break leaves the chair.
        assertTrue(out.matches("(?s).*Entities within 1.0 of 0.0 1.0 2.0:\n  #3 ARMOR_STAND .*"), out);
        assertTrue(out.contains("customEntity null: false"), out);
    }

    @Test
    void forbiddenScriptIsReportedAndDisabled() throws Exception {
        StandInServer server = server("script-forbidden", "msg($player, new java.io.File(\".\").getName());\n");
        String out = server.run("wait 300");
        assertTrue(out.contains("Forbidden usage: java.io.File"), out);
        assertTrue(out.contains("'demo:hello' is disabled due to serious compilation errors"), out);
        assertTrue(Files.readString(server.data.resolve("contents/demo/configs/wand.yml")).contains("enabled: false"));
    }

    @Test
    void scriptsOnlyReloadTakesTheCachedClassThenTheEditedText() throws Exception {
        StandInServer server = server("script-reload", "msg($player, \"Hi\");\n");
        Path log = server.dir.resolve("server.log");
        Files.deleteIfExists(log);
        // Once the click has run the first text, the script is edited.
        Thread edit = new Thread(() -> {
            try {
                while (!Files.exists(log) || !new String(Files.readAllBytes(log)).contains("[to Steve] Hi")) Thread.sleep(100);
                server.write("scripts/demo/hello.java", "msg($player, \"Bye\");\n");
            } catch (Exception e) { throw new RuntimeException(e); }
        });
        edit.setDaemon(true);
        edit.start();
        String out = server.run("wait 300", "iareload --scripts-only", "wait 20", "join Steve op", "cmd Steve iaget demo:wand 1",
                "use Steve right", "wait 100", "iareload --scripts-only", "wait 20", "use Steve right");
        assertTrue(out.contains("Reloading scripts..."), out);
        assertEquals(3, out.split("'demo:hello' loaded in").length - 1, out);
        assertEquals(2, out.split("Compiling script: hello").length - 1, out);
        assertTrue(out.contains("[to Steve] Bye"), out);
    }
}
