package itemsadder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Starts the stand-in server once with every other plug-in's stand-in loaded and runs each
 * integration's job from the console and as players; each test checks one job in the output.
 */
class IntegrationsIT {

    static String out;
    static StandInServer server;

    @BeforeAll
    static void start() throws Exception {
        server = new StandInServer("integrations");
        server.write("config.yml", Files.readString(server.data.resolve("config.yml")) + "debug:\n  resourcepacks:\n    log_player_install: true\n"
                + "compatibility:\n  advanced_enchantments:\n    enable_custom_enchants_in_items_configs: true\n");
        server.write("contents/demo/configs/hooks.yml", """
                info: {namespace: demo}
                items:
                  ruby_block:
                    resource: {material: PAPER, generate: true, texture: item/ruby}
                    behaviours: {block: {placed_model: {type: REAL_NOTE}}}
                    events: {placed_block_interact: {execute_commands: {c1: {command: clicked}}}}
                  wand:
                    resource: {material: STICK, generate: true, texture: item/ruby}
                    events: {interact_right: {execute_commands: {c1: {command: "iarename stat%iaplayerstat_mana%"}}}}
                    drop: {glow: {enabled: true, color: red}}
                  blade: {resource: {material: PAPER, generate: true, texture: item/ruby}, mmoitem: {type: SWORD, id: CUTLASS}}
                  magic: {resource: {material: STONE, generate: true, texture: item/ruby}, executableitem: {id: magic}}
                  charm: {resource: {material: PAPER, generate: true, texture: item/ruby}, enchants: ["flame_burst:2"]}
                entities:
                  golem: {model_folder: golem, type: ZOMBIE}
                recipes:
                  crafting_table: {sticks: {shapeless: true, result: {item: STICK, amount: 2}, ingredients: {P: PAPER}}}
                """);
        String model = "{\"bones\": [], \"animations\": [{\"name\": \"wave\", \"loopMode\": \"loop\", \"length\": 1, \"bones\": {}}]}";
        server.write("contents/demo/resourcepack/assets/demo/models/golem/.metadata", model);
        server.write("contents/demo/resourcepack/assets/demo/emotes.player_animations", model);
        Files.createDirectories(server.dir.resolve("plugins/MMOItems/item"));
        Files.writeString(server.dir.resolve("plugins/MMOItems/item/sword.yml"), "CUTLASS: {base: {material: DIAMOND_SWORD}}\n");
        Files.createDirectories(server.dir.resolve("plugins/ExecutableItems/items"));
        Files.writeString(server.dir.resolve("plugins/ExecutableItems/items/magic.yml"), "material: PAPER\n");
        Files.createDirectories(server.dir.resolve("plugins/AdvancedEnchantments"));
        Files.writeString(server.dir.resolve("plugins/AdvancedEnchantments/enchantments.yml"), "flame_burst: {}\n");
        // The README's example plug-in, built as its lines do: it depends on the plug-in and uses its API.
        Path example = Path.of(System.getProperty("plugin.jar")).resolveSibling("../../examples/api-user"), classes = server.dir.resolve("api-user");
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", System.getProperty("java.class.path"), "-d", classes.toString(), example.resolve("ApiUser.java").toString()));
        java.util.spi.ToolProvider.findFirst("jar").orElseThrow().run(System.out, System.err, "cf", server.dir.resolve("plugins/ApiUser.jar").toString(),
                "-C", example.toString(), "plugin.yml", "-C", classes.toString(), ".");
        server.with = "PlaceholderAPI,WorldGuard,MythicMobs,Skript,Denizen,Citizens,ItemBridge,Realistic_World,MMOItems,"
                + "ExecutableItems,AdvancedEnchantments,CustomCrafting,ViaVersion,Vulcan,Mimic";
        out = server.run("wait 100", "iazip", "wait 60", "acceptprivacy", "wait 200",
                "join Steve op", "join Alex", "cmd Steve iaget demo:wand 1", "use Steve right", "inv Steve",
                "skript eval Steve customitem demo:ruby", "skript eval Steve held item is a custom item",
                "ex narrate <player[Steve].item_in_hand.ia_namespaced_id>",
                "ex set_custom_block 2,0,2,world demo:ruby_block", "ex narrate <location[2,0,2,world].ia_namespaced_id>",
                "itembridge give Steve ia:demo:ruby", "mythicmobs drop Steve demo:ruby 2",
                "mythicmobs cast Steve customentity{id=demo:golem}",
                "rwg place ia:demo:ruby_block 3 0 3 world", "rwg save 3 0 3 world",
                "iagive Alex demo:ruby_block 1", "use Alex right 2 0 2 up",
                "rg define spawn world 0 -5 0 5 5 5", "rg flag spawn ia-placed-block-interact deny", "use Alex right 2 0 2 up",
                "iagive Alex demo:blade 1", "iagive Alex demo:magic 1", "iagive Alex demo:charm 1", "inv Alex",
                "npc create ZOMBIE bob Steve", "iaentity citizens selected anim play wave",
                "iaentity citizens selected playerskin Notch", "iaentity citizens selected anim play wave",
                "vulcan flag Steve", "cmd Steve iaemote wave", "wait 10", "vulcan flag Steve",
                "via protocol Eve 767", "join Eve", "mimic give Steve ia:demo:ruby 2", "iagive Eve demo:wand 1", "drop Eve",
                "iagive Eve demo:wand 1", "swap Eve", "iagive Eve demo:ruby 1", "anvil Eve paper",
                "customcrafting anvil Eve ruby_upgrade", "anvil Eve paper", "iagive Eve demo:ruby 2", "craft Eve paper air air air air air air air air",
                "customcrafting craft Eve sticks", "craft Eve paper air air air air air air air air", "slime world", "ex set_custom_block 600,0,600,world demo:ruby_block",
                "join Ann", "iagive Ann demo:ruby_block 3", "use Ann right 8 -1 8 up", "wait 10", "rg define open world 10 -5 10 12 5 12",
                "rg flag open interact allow", "use Ann right 11 -1 11 up", "wait 10", "rg define shut world 14 -5 14 16 5 16",
                "rg flag shut interact deny", "use Ann right 15 -1 15 up", "block 8 0 8", "block 11 0 11", "block 15 0 15", "apiblock demo:ruby_block 7 0 9");
    }

    @Test
    void placeholderApiAnswersThePlayerStatInAnItemCommand() {
        assertTrue(out.contains("STICK x 1, CraftMetaItem{display-name=stat0.0"), out);
    }

    @Test
    void skriptExpressionAndConditionAreRegistered() {
        assertTrue(out.contains("INFO]: [ItemStack{PAPER x 1, CraftMetaItem{display-name=Ruby"), out);
        assertTrue(out.contains("INFO]: true"), out);
    }

    @Test
    void denizenTagsAndCommandPlaceACustomBlock() {
        assertTrue(out.contains("INFO]: demo:wand"), out);
        assertTrue(out.contains("INFO]: demo:ruby_block"), out);
    }

    @Test
    void itemBridgeGivesAnItemById() {
        assertTrue(out.contains("Item: ItemStack{PAPER x 1, CraftMetaItem{display-name=Ruby"), out);
    }

    @Test
    void mythicMobsDropAndMechanic() {
        assertTrue(out.contains("Drop: ItemStack{PAPER x 2, CraftMetaItem{display-name=Ruby"), out);
        assertTrue(out.contains("Result: SUCCESS"), out);
    }

    @Test
    void realisticWorldGeneratorPlacesAndReadsACustomBlock() {
        assertTrue(out.contains("Placed: true"), out);
        assertTrue(out.contains("Saved as: ia:demo:ruby_block"), out);
    }

    @Test
    void worldGuardFlagDeniesPlacedBlockInteraction() {
        assertEquals(2, out.split("\\[to Alex] Unknown command \"clicked\"", -1).length, out);
    }

    @Test
    void worldGuardRefusesACustomBlockOnlyWhereARegionDeniesInteract() {
        assertTrue(out.contains("Block world 8 0 8: minecraft:note_block"), out);
        assertTrue(out.contains("Block world 11 0 11: minecraft:note_block"), out);
        assertTrue(out.contains("Block world 15 0 15: minecraft:air"), out);
    }

    @Test
    void anotherPluginUsesTheApiAndItsEvents() {
        assertTrue(out.contains("[ApiUser] Placed, read back: demo:ruby_block"), out);
        assertTrue(out.contains("[ApiUser] CraftPlayer{name=Ann} places a custom block"), out);
    }

    @Test
    void mmoItemsAndExecutableItemsGiveTheItemStacks() {
        assertTrue(out.contains("0: ItemStack{DIAMOND_SWORD x 1"), out);
        assertTrue(out.contains("mmoitems:id=CUTLASS"), out);
        assertTrue(out.contains("1: ItemStack{PAPER x 1"), out);
    }

    @Test
    void advancedEnchantmentsEnchantsAnItemFromItsConfig() {
        Matcher nbt = Pattern.compile("2: ItemStack.*fastnbt:custom_data=([A-Za-z0-9+/=]+)").matcher(out);
        assertTrue(nbt.find(), out);
        assertTrue(new String(Base64.getDecoder().decode(nbt.group(1)), StandardCharsets.ISO_8859_1).contains("ae_enchantment_flame_burst"), out);
    }

    @Test
    void citizensNpcGetsTheModelTrait() {
        assertEquals(2, out.split("No NPC selected", -1).length, out);
    }

    @Test
    void vulcanIgnoresFlagsDuringAnEmote() {
        assertTrue(out.contains("Flagged Steve"), out);
        assertTrue(out.contains("Flag ignored"), out);
    }

    @Test
    void viaVersionWarnsOfAPlayerOnAnotherProtocol() {
        assertTrue(out.contains("'Eve' is using a different protocol version of the game (767) than the server (772)"), out);
    }

    @Test
    void mimicGivesAnItemById() {
        assertTrue(out.contains("Mimic item: ItemStack{PAPER x 2, CraftMetaItem{display-name=Ruby"), out);
    }

    @Test
    void customCraftingKeepsTheAnvilResultOfItsRecipe() {
        int prepared = out.indexOf("Anvil recipe ruby_upgrade prepared for Eve");
        assertTrue(out.lastIndexOf("Anvil result: ItemStack{AIR x 1}", prepared) >= 0, out);
        assertTrue(out.indexOf("Anvil result: ItemStack{PAPER x 1}", prepared) > 0, out);
    }

    @Test
    void customCraftingKeepsTheCraftingResultOfItsRecipe() {
        // A ruby is no PAPER ingredient of demo:sticks: its result is cleared unless CustomCrafting crafts it.
        int prepared = out.indexOf("Crafting recipe sticks prepared for Eve");
        assertTrue(out.lastIndexOf("Crafting result: null", prepared) >= 0, out);
        assertTrue(out.indexOf("Crafting result: ItemStack{STICK x 2}", prepared) > 0, out);
    }

    @Test
    void droppedItemGlowsInItsColourTeam() {
        assertTrue(out.contains("glowing, in team ia_glow_red of colour RED"), out);
    }

    @Test
    void slimeWorldKeepsItsCustomBlocksUnderTheSlimeWorldsFolder() {
        assertTrue(Files.exists(server.dir.resolve("slime_worlds/itemsadder/world/region/r.1.1.pregion")), out);
    }

    @Test
    void resourcePackPushReachesThePacketListener() {
        assertTrue(out.contains("Installing resourcepack: Steve | " + "http://127.0.0.1:"), out);
    }
}
