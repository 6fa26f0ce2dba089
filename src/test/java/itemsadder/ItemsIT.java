package itemsadder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;

import com.google.gson.JsonParser;

/** The custom item jobs of a content file: the item menu, durability, enchant limits, item commands, leather colours,
 * dictionary names and vanilla lang overwrites, legacy armor conversion. */
class ItemsIT {

    static StandInServer server(String name) throws Exception {
        StandInServer server = new StandInServer(name);
        server.write("contents/demo/configs/items.yml", "info:\n  namespace: demo\n"
                + "items:\n  sword:\n    resource:\n      material: DIAMOND_SWORD\n      generate: true\n      texture: item/ruby\n"
                + "    durability:\n      max_custom_durability: 100\n    behaviours:\n      keep_on_death: true\n"
                + "  cap:\n    resource:\n      material: LEATHER_HELMET\n      generate: true\n      texture: item/ruby\n"
                + "    specific_properties:\n      armor:\n        slot: head\n        color: \"#A01010\"\n"
                + "  noench:\n    enchants: [sharpness:1]\n    blocked_enchants: [sharpness]\n    resource:\n      material: DIAMOND_SWORD\n"
                + "      generate: true\n      texture: item/ruby\n"
                + "categories:\n  gems:\n    icon: demo:ruby\n    name: Gems\n    items:\n    - demo:ruby\n");
        return server;
    }

    @Test
    void menuOpensCategoryAndGivesItem() throws Exception {
        String out = server("menu").run("wait 100", "join Steve op", "cmd Steve ia", "slot Steve 0", "slot Steve 0 shift", "inv Steve",
                "join Alex", "cmd Alex ia", "inv Alex");
        assertTrue(out.matches("(?s).*open: \\S*Gems\n.*"), out);
        // the category icon is a copy: the item keeps its own name
        assertTrue(out.contains("  0: ItemStack{PAPER x 1, CraftMetaItem{display-name=Ruby"), out);
        // a player who isn't an operator has the menu by plugin.yml's default
        assertTrue(out.matches("(?s).*Inventory of Alex \\(held slot 0\\):\n  open: \\S*Categories\n.*"), out);
    }

    @Test
    void breakingAndHittingWearDurabilityAndCommandsSetAndRepairIt() throws Exception {
        String out = server("durability").run("wait 100", "join Steve op", "cmd Steve iaget demo:sword", "break Steve 0 -61 0",
                "cmd Steve iatag", "iadrop demo:ruby Steve 1", "hit Steve 2", "cmd Steve iatag", "cmd Steve iadurability 50", "cmd Steve iatag", "cmd Steve iarepair", "cmd Steve iatag");
        assertTrue(out.contains("max_custom_durability=100, custom_durability=99}"), out);
        // an attack raises the damage event and the attack event, and wears the item once
        assertTrue(out.contains("max_custom_durability=100, custom_durability=98}"), out);
        assertTrue(out.contains("custom_durability=50}"), out);
        assertTrue(out.lastIndexOf("custom_durability=100}") > out.indexOf("custom_durability=50}"), out);
    }

    @Test
    void modelDataAndColour() throws Exception {
        String out = server("colour").run("wait 100", "join Steve op", "iacustommodeldata demo:ruby", "cmd Steve iaget demo:cap",
                "inv Steve", "cmd Steve iacolor #00ff00", "inv Steve", "join Alex", "cmd Steve iacolor #00ff00 Alex");
        assertTrue(out.contains("demo:ruby -> PAPER {CustomModelData: 1000"), out);
        assertTrue(out.contains("color=Color:[rgb0xA01010]}"), out);
        assertTrue(out.contains("color=Color:[rgb0xFF00]}"), out);
        // Alex's hand is empty: nothing to color, and no error.
        assertFalse(out.contains("An internal error occurred"), out);
    }

    @Test
    void blockedEnchantIsReportedAfterEnchantCommand() throws Exception {
        String out = server("enchant").run("wait 100", "join Steve op", "cmd Steve iaget demo:noench", "cmd Steve enchant Steve sharpness", "wait 10");
        assertTrue(out.contains("You can't add this enchantment to this custom item."), out);
    }

    @Test
    void configDisablesItemAndItemUpdateRefreshesStacks() throws Exception {
        String out = server("config").run("wait 100", "join Steve op", "cmd Steve iaget demo:sword", "iaconfig item disable demo:ruby",
                "iaconfig item disable demo:ruby", "wait 160", "cmd Steve iaitem update", "cmd Steve iaitem update",
                "iaitem update --player Steve --slot main_hand", "iaitem update --player Steve --slot main_hand", "tab iaconfig namespace disable ",
                "iaitem set-itemstack-auto-update true --player Steve --slot main_hand", "iaitem set-itemstack-auto-update true --player Steve --slot main_hand", "cmd Steve iatag");
        assertTrue(out.contains("Disabled demo:ruby from file"), out);
        assertTrue(out.contains("[Content] Loaded 3 items"), out);
        assertTrue(out.contains("Updated 1 items in inventory of Steve."), out);
        assertTrue(out.contains("Item in 'MAIN_HAND' of Steve updated."), out);
        // namespaces only, not the behaviour keys of their items
        assertTrue(out.contains("Completions: [demo, _iainternal]"), out);
        assertTrue(out.contains("custom_durability=100, override_auto_update=true}"), out);
    }

    @Test
    void textureCommandResendsPack() throws Exception {
        String out = new StandInServer("texture").run("wait 100", "join Steve op", "iazip", "wait 60", "acceptprivacy", "wait 200",
                "sent Steve", "pack Steve successfully_loaded", "cmd Steve iatexture", "wait 20", "sent Steve");
        // one more push than before the command (a folder used before also pushes its older pack on join)
        String[] sent = out.split("Game packets sent to Steve");
        assertEquals(sent[1].split("ClientboundResourcePackPushPacket\\[").length, sent[2].split("ClientboundResourcePackPushPacket\\[").length - 1, out);
    }

    @Test
    void dictionaryNamesItemAndLangOverwriteIsPacked() throws Exception {
        StandInServer server = new StandInServer("text");
        server.write("contents/demo/configs/text.yml", "info:\n  namespace: demo\n  dictionary-lang: en\ndictionary:\n  gem_name: Shiny Gem\n"
                + "items:\n  gem:\n    name: gem_name\n    resource:\n      material: PAPER\n      generate: true\n      texture: item/ruby\n"
                + "  bad:\n    resource: {material: PAPER, generate: false, model_path: \"demo:item/Bad Name\"}\n"
                + "minecraft_lang_overwrite:\n  o1:\n    languages: [ALL]\n    entries:\n      item.minecraft.paper: Green gem\n");
        Files.deleteIfExists(server.data.resolve("output/generated.zip"));
        String out = server.run("wait 100", "join Steve op", "cmd Steve iaget demo:gem", "inv Steve", "iazip", "wait 60", "acceptprivacy", "wait 200");
        assertTrue(out.contains("PAPER x 1, CraftMetaItem{display-name=Shiny Gem"), out);
        try (ZipFile zip = new ZipFile(server.data.resolve("output/generated.zip").toFile())) {
            assertEquals("{\"item.minecraft.paper\":\"Green gem\"}",
                    new String(zip.getInputStream(zip.getEntry("assets/minecraft/lang/en_us.json")).readAllBytes(), StandardCharsets.UTF_8));
            // an invalid model_path gets the barrier model, as a missing one does
            String paper = new String(zip.getInputStream(zip.getEntry("assets/minecraft/models/item/paper.json")).readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(JsonParser.parseString(paper).toString().contains("\"model\":\"minecraft:item/barrier\""), paper);
        }
    }

    @Test
    void legacyArmorSetGetsEquipment() throws Exception {
        StandInServer server = new StandInServer("legacy");
        HudIT.edit(server, "advanced:\n", "advanced:\n  legacy_shader_armor_conversion:\n    append_new_equipment_tag:\n      enabled: true\n");
        server.write("contents/demo/configs/armor.yml", "info:\n  namespace: demo\narmors_rendering:\n  ruby_set: {layer_1: armor/l1, layer_2: armor/l2}\n"
                + "items:\n  helmet: {specific_properties: {armor: {slot: head, custom_armor: ruby_set}}}\n"
                + "  boots: {specific_properties: {armor: {slot: feet, custom_armor: ruby_set}}}\n");
        server.run("wait 100");
        // each piece of the set gets its equipment, and the file is saved
        String armor = Files.readString(server.data.resolve("contents/demo/configs/armor.yml"));
        assertEquals(2, armor.split("legacy_armor_rendering_id: ruby_set").length - 1, armor);
    }
}
