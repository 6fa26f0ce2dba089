package itemsadder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import org.junit.jupiter.api.Test;

/**
 * Item events and actions, recipes, block loot and a music disc, each on a content file of its own
 * next to the helper's demo:ruby.
 */
class EventsIT {

    private static StandInServer server(String name, String content) throws Exception {
        StandInServer server = new StandInServer(name);
        server.write("contents/demo/configs/events.yml", "info:\n  namespace: demo\n" + content);
        return server;
    }

    @Test
    void rightClickRunsActionsWithPermissionDelayAndCooldown() throws Exception {
        String out = server("events", """
                items:
                  wand:
                    resource: {material: STICK, generate: false, model_path: minecraft:item/stick}
                    events_cooldown: 100
                    events:
                      interact_right:
                        play_sound: {name: minecraft:entity.experience_orb.pickup}
                        drop_item: {item: demo:nope}
                        execute_commands: {c1: {command: "iagive {player} demo:ruby 1", as_console: true}}
                        give_item: {item: demo:ruby, amount: 2, delay: 20}
                        replace_block: {from: GRASS_BLOCK, to: STONE}
                        feed: {amount: 2, permission: demo.secret}
                        play_totem_animation: {item: demo:ruby}
                """).run("wait 100", "join Alex", "iagive Alex demo:wand 1", "use Alex right 0 -1 0 up", "inv Alex",
                "wait 30", "use Alex right 0 -1 0 up", "inv Alex", "block 0 -1 0", "sent Alex");

        assertTrue(out.contains("ClientboundSoundPacket[sound=Direct[value=SoundEvent[location=minecraft:entity.experience_orb.pickup"), out);
        assertTrue(out.contains("1: ItemStack{PAPER x 1, CraftMetaItem{display-name=Ruby"), out);
        assertTrue(out.contains("1: ItemStack{PAPER x 3, CraftMetaItem{display-name=Ruby"), out);
        // The second click falls in the cooldown.
        assertEquals(1, out.split("Given demo:ruby to Alex", -1).length - 1, out);
        assertTrue(out.contains("Block world 0 -1 0: minecraft:stone"), out);
        assertTrue(out.contains("You have no permission: demo.secret"), out);
        assertTrue(out.contains("ENTITY_STATUS {Integer={0=1}, Byte={0=35}}"), out);
    }

    @Test
    void rightClickWearsArmourAndSwapsKickOnlyWithTheSpamKickOn() throws Exception {
        String content = """
                items:
                  vest:
                    resource: {material: LEATHER_CHESTPLATE, generate: false, model_path: minecraft:item/leather_chestplate}
                    events: {wear: {potion_effect: {type: SPEED}, execute_commands: {c1: {command: "iagive {player} demo:ruby 1", as_console: true}}}}
                """;
        String[] lines = {"wait 100", "join Uma", "iagive Uma demo:vest 1", "use Uma right", "inv Uma", "swap Uma", "swap Uma", "swap Uma",
                "swap Uma", "swap Uma", "swap Uma", "inv Uma", "swap Uma", "inv Uma"};
        String out = server("wear", content).run(lines);
        assertTrue(out.contains("Given demo:ruby to Uma") && out.contains("\n  38: ItemStack{LEATHER_CHESTPLATE"), out);
        assertFalse(out.contains("Invalid potion effect") || out.contains("[kick Uma]"), out);

        StandInServer on = server("spam", content);
        Files.writeString(on.data.resolve("config.yml"), "items:\n  optimizations:\n    kick_on_quickbar_spam: {enabled: true}\n", StandardOpenOption.APPEND);
        out = on.run(lines);
        // The seventh swap within 200 ms kicks; the kicked player quits and is no longer online.
        assertTrue(out.matches("(?s).*Inventory of Uma.*Inventory of Uma.*\\[kick Uma] Kicked for spamming quickbar clicks.\n[^\n]*Uma left the game.*no player Uma online.*"), out);
    }

    @Test
    void recipesLoadAndIarecipeShowsThem() throws Exception {
        StandInServer server = server("recipes", """
                items:
                  wand: {resource: {material: STICK, generate: false, model_path: minecraft:item/stick}}
                recipes:
                  crafting_table: {wand: {result: {item: demo:wand}, pattern: [R, R], ingredients: {R: demo:ruby}}}
                  cooking: {ruby: {machines: [FURNACE], ingredient: {item: demo:wand}, result: {item: demo:ruby, amount: 2}}}
                  smithing: {wand2: {template: PAPER, base: STICK, addition: demo:ruby, result: {item: demo:wand}}}
                  anvil_repair: {wand: {item: demo:wand, ingredient: demo:ruby}}
                """);
        Files.writeString(server.data.resolve("config.yml"), "debug:\n  recipes:\n    log-recipes-loading: true\n", StandardOpenOption.APPEND);
        String out = server.run("wait 100", "join Steve op", "cmd Steve iarecipe demo:wand", "cmd Steve iarecipe demo:ruby");

        assertTrue(out.contains("Registered crafting recipe demo:wand_0 for: demo:wand"), out);
        assertTrue(out.contains("Registered cooking recipe demo:furnace_ruby for: demo:ruby"), out);
        assertTrue(out.contains("Registered smithing recipe demo:wand2 for: demo:wand"), out);
        assertTrue(out.contains("Registered anvil recipe null for: demo:wand"), out);
        assertFalse(out.contains("executing command 'iarecipe'"), out);
    }

    @Test
    void brokenBlockDropsLoot() throws Exception {
        String out = server("loot", """
                loots:
                  mobs: {zombie: {type: ZOMBIE, metadata: {m1: {value: x}}, items: {i1: {item: demo:ruby, chance: 100}}}}
                  blocks:
                    ruby_ore: {type: STONE, items: {i1: {item: demo:ruby, chance: 100}}}
                    ruby_grass: {type: grass_block, items: {i1: {item: demo:ruby, chance: 100}}}
                """).run("wait 100", "join Steve", "break Steve 0 -60 0", "near 0 -60 0 3", "break Steve 8 -1 8", "near 8 -1 8 3");

        String[] near = out.split("Entities within");
        // The stone's own drop and the ruby.
        assertEquals(2, near[1].split(" ITEM ", -1).length - 1, out);
        // A lowercase type finds its block too, and a mob loot's metadata rule without a name
        // keeps no loot from loading.
        assertTrue(near[2].contains("display-name=Ruby"), out);
    }

    @Test
    void musicDiscPlaysInJukebox() throws Exception {
        String out = server("disc", """
                items:
                  box: {resource: {material: JUKEBOX, generate: false, model_path: minecraft:item/paper}}
                  disc:
                    resource: {material: PAPER, generate: false, model_path: minecraft:item/paper}
                    behaviours: {music_disc: {song: {name: demo:song, description: Song}}}
                """).run("wait 100", "join Steve", "iagive Steve demo:box 1", "place Steve 0 -1 0 up", "iagive Steve demo:disc 1",
                "use Steve right 0 0 0 up", "inv Steve", "sent Steve", "use Steve right 0 0 0 up", "near 0 1 0 1");

        assertTrue(out.contains("ClientboundSetActionBarTextPacket[text=Component{Now playing: Song}]"), out);
        assertTrue(out.contains("Inventory of Steve (held slot 0):\nPackets sent to Steve"), out);
        // A second click ejects the disc.
        assertTrue(out.contains(" ITEM "), out);
    }

    @Test
    void eatingShootingThrowingFiringAndFishingRunTheirEvents() throws Exception {
        String out = server("use", """
                items:
                  snack:
                    resource: {material: APPLE, generate: false, model_path: minecraft:item/paper}
                    events: {eat: {play_sound: {name: demo:eat}}, interact_right: {cooldown: 200, play_sound: {name: demo:click}}}
                  bow: {resource: {material: BOW, generate: false, model_path: minecraft:item/stick}, events: {bow_shot: {play_sound: {name: demo:bow}}}}
                  arrow: {resource: {material: ARROW, generate: false, model_path: minecraft:item/stick}}
                  spear: {resource: {material: TRIDENT, generate: false, model_path: minecraft:item/stick}, events: {item_throw: {play_sound: {name: demo:throw}}}}
                  rod: {resource: {material: FISHING_ROD, generate: false, model_path: minecraft:item/stick}, events: {fishing_caught: {play_sound: {name: demo:fish}}}}
                  gun:
                    resource: {material: STICK, generate: false, model_path: minecraft:item/stick}
                    behaviours: {gun: {projectile: demo:ruby}}
                    events: {gun_shot: {play_sound: {name: demo:gun}}}
                loots:
                  fishing: {f: {items: {i1: {item: demo:ruby, chance: 100}}}}
                """).run("wait 100", "join Steve", "iagive Steve demo:snack 1", "use Steve right", "use Steve right", "eat Steve", "sent Steve",
                "join Alex", "iagive Alex demo:bow 1", "iagive Alex demo:arrow 1", "shoot Alex", "sent Alex",
                "join Tom", "iagive Tom demo:spear 1", "shoot Tom", "wait 2", "sent Tom",
                "join Bob", "iagive Bob demo:rod 1", "fish Bob apple", "sent Bob",
                "join Eve", "iagive Eve demo:ruby 1", "swap Eve", "iagive Eve demo:gun 1", "use Eve right", "sent Eve");

        // The click's own cooldown lets only the first click play.
        assertEquals(1, out.split("location=demo:click", -1).length - 1, out);
        assertTrue(out.contains("location=demo:eat"), out);
        assertTrue(out.contains("location=demo:bow"), out);
        // The thrown trident runs its event, and its custom look follows it.
        assertTrue(out.contains("location=demo:throw"), out);
        assertTrue(out.contains("ClientboundTeleportEntityPacket"), out);
        assertTrue(out.contains("location=demo:fish"), out);
        assertTrue(out.contains("Bob caught ItemStack{PAPER x 1, CraftMetaItem{display-name=Ruby"), out);
        assertTrue(out.contains("location=demo:gun"), out);
    }

    @Test
    void tradeMachineOpensMobDropsLootFuelBurnsAndWandSmelts() throws Exception {
        String out = server("machines", """
                items:
                  trader:
                    resource: {material: PAPER, generate: false, model_path: minecraft:item/paper}
                    behaviours:
                      furniture: {entity: armor_stand}
                      furniture_trade_machine: {trades_list: {t1: {result: {item: demo:ruby}, ingredients: {slot1: {item: STICK}}}}}
                  oven: {resource: {material: FURNACE, generate: false, model_path: minecraft:item/paper}}
                  coal:
                    resource: {material: PAPER, generate: false, model_path: minecraft:item/paper}
                    behaviours: {fuel: {burn_ticks: 800, machines: [FURNACE]}}
                  wand: {resource: {material: STICK, generate: false, model_path: minecraft:item/stick}}
                recipes:
                  cooking: {ruby: {machines: [FURNACE], ingredient: {item: demo:wand}, result: {item: demo:ruby, amount: 2}}}
                loots:
                  mobs: {z: {type: ZOMBIE, items: {i1: {item: demo:ruby, chance: 100}}}}
                """).run("wait 100", "join Steve", "iagive Steve demo:trader 1", "place Steve 0 -1 0 up", "wait 20", "click Steve 2", "inv Steve",
                "spawn zombie 3 0 0", "hit Steve 3 30", "near 3 0 0 2",
                "iagive Steve demo:oven 1", "place Steve 2 -1 2 up", "iagive Steve demo:coal 1", "fuel Steve 2 0 2", "burn 2 0 2",
                "iagive Steve demo:wand 1", "smelt Steve 2 0 2");

        assertTrue(out.contains("open: Merchant"), out);
        assertTrue(out.contains("Spawned #3 ZOMBIE"), out);
        assertTrue(out.contains(" ITEM "), out);
        assertTrue(out.contains("burns PAPER for 800 ticks"), out);
        // The wand meets the placeholder recipe of its material first; the plug-in makes its result the rubies.
        assertTrue(out.contains("Furnace 2 0 2: input null, fuel null, result ItemStack{PAPER x 2, CraftMetaItem{display-name=Ruby"), out);
    }

    @Test
    void craftingTableRecipeCraftsOnlyWithItsPermission() throws Exception {
        StandInServer server = server("craft", """
                items:
                  wand: {resource: {material: STICK, generate: false, model_path: minecraft:item/stick}}
                recipes:
                  crafting_table: {wand: {result: {item: demo:wand}, permission: wand, pattern: [R, R], ingredients: {R: demo:ruby}}}
                """);
        Files.writeString(server.data.resolve("config.yml"), "recipes:\n  custom-recipes:\n    unlock:\n      all-on-join: true\n", StandardOpenOption.APPEND);
        String out = server.run("wait 100", "join Steve op", "iagive Steve demo:ruby 2", "craft Steve air paper air air paper air air air air",
                "slot Steve 0 shift", "inv Steve", "join Alex", "iagive Alex demo:ruby 2", "craft Alex paper air air paper air air air air air",
                "slot Alex 0 shift", "inv Alex", "sent Alex",
                "iagive Steve demo:ruby 2", "craft Steve air air air air air air air air air", "book Steve demo:wand_0", "wait 2", "inv Steve", "crafter 2 0 2 demo:wand_0");

        // The rubies are used up and the wand is Steve's; Alex keeps the rubies in the grid and gets nothing.
        assertTrue(out.contains("open: WORKBENCH\n  0: ItemStack{STICK x 1, CraftMetaItem{display-name=wand"), out);
        assertTrue(out.contains("[to Alex] [IA] You have no permission to craft this."), out);
        // Every custom recipe is unlocked on join (recipes.custom-recipes.unlock.all-on-join), not the placeholders.
        assertTrue(out.substring(out.indexOf("Inventory of Alex")).contains("\n  recipes: [demo:wand_0]\n"), out);
        assertFalse(out.substring(out.indexOf("Inventory of Alex"), out.indexOf("Packets sent to Alex")).contains("\n  0: "), out);
        // What he is shown instead: the result marked with the no-permission glyph, sent to his client alone.
        assertTrue(out.substring(out.indexOf("Packets sent to Alex")).contains("SET_SLOT {Integer={0=0, 2=0}, ItemStack={0=ItemStack{STICK x 1, CraftMetaItem{display-name=!A@wand"), out);
        // A click on the recipe in the recipe book lays Steve's rubies out in the grid as the pattern wants.
        assertTrue(out.substring(out.lastIndexOf("Inventory of Steve")).matches("(?s).*\n  open 1: ItemStack\\{PAPER x 1, CraftMetaItem\\{display-name=Ruby.*"
                + "\n  open 4: ItemStack\\{PAPER x 1, CraftMetaItem\\{display-name=Ruby.*"), out);
        // Crafters can't craft the plug-in's recipes.
        assertTrue(out.contains("Crafter at 2 0 2: nothing"), out);
        assertFalse(out.contains("Exception"), out);
    }
}
