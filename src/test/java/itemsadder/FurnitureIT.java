package itemsadder;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Furniture, custom entities with models, emotes, disguises, hitboxes and the totem animation, each
 * run on the stand-in server from the plug-in's start with content written here.
 */
class FurnitureIT {

    static final String MODEL = "{\"bones\":[{\"name\":\"body\",\"pos\":[0,0,0],\"rot\":[0,0,0],\"parents\":[]}],"
            + "\"animations\":[{\"name\":\"idle\",\"loopMode\":\"loop\",\"length\":1,\"bones\":{}},"
            + "{\"name\":\"walk\",\"loopMode\":\"loop\",\"length\":1,\"bones\":{}}]}";

    /** A server whose content pack also holds the entity demo:golem (a zombie with a one-bone model and goals). */
    private static StandInServer withGolem(String name) throws Exception {
        StandInServer server = new StandInServer(name);
        server.write("contents/demo/configs/golem.yml", "info:\n  namespace: demo\nentities:\n  golem:\n    model_folder: golem\n"
                + "    type: ZOMBIE\n    goals:\n      melee_attack:\n        enabled: true\n");
        server.write("contents/demo/resourcepack/assets/demo/models/golem/.metadata", MODEL);
        return server;
    }

    @Test
    void furniturePlacedInteractedWithBrokenAndSatOn() throws Exception {
        StandInServer server = new StandInServer("furniture");
        String item = "    resource:\n      material: PAPER\n      generate: true\n      texture: item/ruby\n    behaviours:\n      furniture: {}\n";
        server.write("contents/demo/configs/chair.yml", "info:\n  namespace: demo\nitems:\n  chair:\n" + item
                + "      furniture_sit:\n        sit_height: 0.5\n  lamp:\n" + item + "    events:\n      placed_furniture_interact:\n"
                + "        execute_commands:\n          c1:\n            command: iagive Steve demo:ruby 1\n            as_console: true\n");
        // Steve stands at 0.5 0 0.5 looking south: the lamp goes aside, each chair two blocks in front of him,
        // a block up so that its one-block hitbox is at his eye height.
        String out = server.run("wait 100", "join Steve op", "cmd Steve iaget demo:lamp 1", "use Steve right 3 -1 0 up", "wait 5",
                "cmd Steve iaget demo:chair 2", "wait 20", "click Steve 2", "use Steve right 0 0 2 up", "wait 20", "near 0 1 2 1",
                "use Steve left", "wait 6", "use Steve left", "wait 6", "use Steve left", "wait 10", "near 0 1 2 3",
                "use Steve right 0 0 2 up", "wait 20", "click Steve 5", "wait 10", "near 0 1 2 3", "input Steve sneak", "wait 5", "near 0 1 2 2");

        // Interacting with the lamp runs its item action.
        assertTrue(out.contains("Given demo:ruby to Steve."), out);
        assertTrue(out.contains("#3 ARMOR_STAND") && out.contains("at 0.50 1.00 2.50 name=ItemsAdder_furniture"), out);
        // Three quick hits break the chair: the armor stand goes and its item drops.
        String broken = out.substring(out.indexOf("Entities within 3.0"), out.lastIndexOf("Entities within 3.0"));
        assertFalse(broken.contains("ARMOR_STAND"), out);
        assertTrue(broken.contains("#4 ITEM"), out);
        // Sitting on the second chair spawns the seat and puts Steve on it.
        assertTrue(out.matches("(?s).*#1 PLAYER \\S+ at 0.50 -0.69 2.50\n.*#5 ARMOR_STAND \\S+ at 0.50 1.00 2.50 name=ItemsAdder_furniture\n"
                + "  #6 ARMOR_STAND \\S+ at 0.50 -0.69 2.50.*"), out);
        // Sneaking gets him up where he stood, half a block up: the seat goes, the chair stays.
        String up = out.substring(out.lastIndexOf("Entities within 2.0"));
        assertTrue(up.contains("at 0.50 0.50 0.50") && up.contains("#5 ARMOR_STAND") && !up.contains("#6"), out);
    }

    @Test
    void solidFurnitureBrokenLeavesNoBarriers() throws Exception {
        StandInServer server = new StandInServer("solid");
        server.write("contents/demo/configs/crate.yml", "info:\n  namespace: demo\nitems:\n  crate:\n    resource:\n      material: PAPER\n"
                + "      generate: true\n      texture: item/ruby\n    behaviours:\n      furniture:\n        solid: true\n        hitbox: {height: 2}\n");
        String out = server.run("wait 100", "join Steve op", "cmd Steve iaget demo:crate 2", "use Steve right 0 -1 2 up", "wait 20", "block 0 1 2",
                "use Steve left", "wait 6", "use Steve left", "wait 6", "use Steve left", "wait 10", "block 0 0 2", "block 0 1 2",
                "use Steve right 0 -1 2 up", "wait 20", "near 0 0 2 1", "block 0 1 2",
                "use Steve left", "wait 25", "use Steve left", "wait 6", "use Steve left", "wait 10", "block 0 1 2");

        // The crate's 1x2 hitbox is barriers; broken, they are air, and a second crate takes its place.
        assertTrue(out.matches("(?s).*0 1 2: minecraft:barrier\n.*0 0 2: minecraft:air\n.*0 1 2: minecraft:air\n"
                + ".*#4 ARMOR_STAND .*0 1 2: minecraft:barrier\n.*"), out);
        // A hit after a pause counts as a first hit, so one quick hit more breaks the second crate.
        assertTrue(out.substring(out.lastIndexOf("0 1 2: ")).startsWith("0 1 2: minecraft:air"), out);
    }

    @Test
    void complexFurniturePlacedWhereThePlayerClicks() throws Exception {
        StandInServer server = withGolem("complex");
        server.write("contents/demo/configs/table.yml", "info:\n  namespace: demo\nitems:\n  table:\n    resource:\n      material: PAPER\n"
                + "      generate: true\n      texture: item/ruby\n    behaviours:\n      complex_furniture:\n        entity: golem\n");
        String out = server.run("wait 100", "join Steve op", "cmd Steve iaget demo:table 1", "use Steve right 0 -1 2 up", "wait 20", "near 0 0 2 1");

        // The golem stands on the clicked block's top, traced along Steve's view.
        assertTrue(out.matches("(?s).*Entities within 1.0 of 0.0 0.0 2.0:\n  #2 ZOMBIE \\S+ at 0.50 0.00 2.50\n.*"), out);
    }

    @Test
    void vehicleMountedAndLeftBySneaking() throws Exception {
        StandInServer server = new StandInServer("vehicle");
        server.write("contents/demo/configs/car.yml", "info:\n  namespace: demo\nitems:\n  car:\n    resource:\n      material: PAPER\n"
                + "      generate: true\n      texture: item/ruby\n    behaviours:\n      vehicle: {}\n");
        String out = server.run("wait 100", "join Steve op", "cmd Steve iaget demo:car 1", "use Steve right 0 -1 2 up", "wait 20",
                "click Steve 2", "wait 10", "near 0 0 2 1", "input Steve sneak", "wait 10", "near 0 0 2 1", "sent Steve");

        // A click seats Steve on the vehicle (raised by its seat slime); sneaking on the ground puts him off, above it.
        assertTrue(out.matches("(?s).*#1 PLAYER \\S+ at 0.50 0.00 2.50\n  #2 ARMOR_STAND \\S+ at 0.50 0.00 2.50 name=ItemsAdder_vehicle\n"
                + "  #3 SLIME \\S+ at 0.50 0.00 2.50 name=IASlimeVehicle\n.*#1 PLAYER \\S+ at 0.50 0.50 2.50\n.*"), out);
        // Leaving the vehicle removes its seat slime; the vehicle stays.
        String left = out.substring(out.lastIndexOf("Entities within"));
        assertTrue(left.contains("#2 ARMOR_STAND") && !left.contains("SLIME"), out);
        // The seat is shown to Steve with a max health of 1.
        assertTrue(out.contains("ClientboundUpdateAttributesPacket[entityId=3, attributes=[attribute.name.max_health=1.0]]"), out);
    }

    @Test
    void entitySummonedWithModelAnimatedCountedAndKilled() throws Exception {
        StandInServer server = withGolem("entity");
        // a second entity whose model has no animations
        server.write("contents/demo/configs/statue.yml", "info:\n  namespace: demo\nentities:\n  statue:\n    model_folder: statue\n    type: ZOMBIE\n");
        server.write("contents/demo/resourcepack/assets/demo/models/statue/.metadata", MODEL.replaceAll("\"animations\":.*", "\"animations\":[]}"));
        String out = server.run("wait 100", "join Steve op", "cmd Steve iaentity summon demo:golem", "wait 20",
                "cmd Steve iaentity anim play walk", "cmd Steve iaentity count", "sent Steve", "cmd Steve iaentity kill demo:golem",
                "near 0 0 0 3", "cmd Steve iaentity summon demo:statue", "cmd Steve iaentity count");

        assertTrue(out.contains("demo:golem x1 (x1 bones | total x1 bones)") && out.contains("demo:statue x1 (x1 bones"), out);
        // The shadow is an item display and the bone an armor stand, both made for the viewer; the bone wears its model item.
        assertTrue(out.matches("(?s).*Written to the connection of Steve.*ClientboundAddEntityPacket\\[[^]]*type=minecraft:item_display.*"
                + "ClientboundAddEntityPacket\\[[^]]*type=minecraft:armor_stand.*ClientboundSetEquipmentPacket\\[.*CustomModelData.*"), out);
        assertTrue(out.contains("Killed 1 demo:golem."), out);
        assertFalse(out.substring(out.lastIndexOf("Entities within")).contains("ZOMBIE"), out);
    }

    @Test
    void entityKilledByAPlayerDropsItsLoot() throws Exception {
        StandInServer server = withGolem("loot");
        server.write("contents/demo/resourcepack/assets/demo/models/golem/.metadata", MODEL.replace("}]}", "},{\"name\":\"death\","
                + "\"loopMode\":\"once\",\"length\":1,\"bones\":{\"body\":{\"keyframes\":[{\"pos\":[0,0,0],\"rot\":[0,0,0]},{\"pos\":[0,0,0],\"rot\":[90,0,0]}]}}}]}"));
        server.write("contents/demo/configs/loot.yml", "info:\n  namespace: demo\nloots:\n  mobs:\n    golem:\n      type: demo:golem\n"
                + "      items:\n        ruby:\n          item: demo:ruby\n");
        String out = server.run("wait 100", "join Steve op", "cmd Steve iaentity summon demo:golem", "wait 20", "hit Steve 2 30", "wait 40",
                "near 0 0 0 2");

        // The loot drops where the golem died, once its death animation has played.
        assertTrue(out.substring(out.lastIndexOf("Entities within")).contains(" ITEM "), out);
    }

    @Test
    void entityPopulatorReplacesANaturalSpawn() throws Exception {
        StandInServer server = withGolem("populator");
        server.write("contents/demo/configs/populator.yml", "info:\n  namespace: demo\nentities_populators:\n  golems:\n"
                + "    entity: demo:golem\n    chance: 100\n    spawn_logic:\n      method: REPLACE\n      types: [ZOMBIE]\n");
        String out = server.run("wait 100", "spawn zombie 0 0 3", "spawn skeleton 3 0 0", "iaentity count", "near 0 0 0 5");

        assertTrue(out.contains("demo:golem x1 (x1 bones | total x1 bones)"), out);
        // The natural zombie is replaced by the golem's own; the skeleton is left alone.
        assertTrue(out.matches("(?s).*\n  #2 ZOMBIE \\S+ at 0.00 0.00 3.00\n  #\\d SKELETON .*"), out);
    }

    @Test
    void emotePlayed() throws Exception {
        StandInServer server = new StandInServer("emote");
        server.write("contents/demo/resourcepack/assets/demo/emotes/wave.player_animations",
                "{\"bones\":[],\"animations\":[{\"name\":\"wave\",\"loopMode\":\"once\",\"length\":1,\"bones\":{}}]}");
        String out = server.run("wait 100", "join Steve op", "cmd Steve iaemote nosuch", "cmd Steve iaemote wave", "wait 5", "sent Steve");

        assertTrue(out.contains("Unknown emote nosuch."), out);
        assertFalse(out.contains("Unknown emote wave."), out);
        // The player model is sent to Steve: its bones are player heads.
        assertTrue(out.matches("(?s).*Written to the connection of Steve.*type=minecraft:armor_stand.*minecraft:player_head.*"), out);
    }

    @Test
    void disguisedAndUndisguised() throws Exception {
        String out = withGolem("disguise").run("wait 100", "join Steve op", "cmd Steve iadisguise nosuch", "cmd Steve iadisguise demo:golem",
                "wait 5", "cmd Steve iaundisguise", "cmd Steve iaundisguise", "sent Steve");

        assertTrue(out.contains("Unknown entity nosuch."), out);
        assertTrue(out.contains("Disguise removed.") && out.contains("You are not disguised."), out);
        assertTrue(out.matches("(?s).*Written to the connection of Steve.*type=minecraft:armor_stand.*ClientboundRemoveEntitiesPacket.*"), out);
    }

    @Test
    void hitboxesToggledAndTotemAnimationPlayed() throws Exception {
        String out = new StandInServer("hitbox").run("wait 100", "join Steve op", "cmd Steve iahitbox", "cmd Steve iahitbox",
                "iaplaytotemanimation demo:ruby Steve", "wait 30", "sent Steve");

        assertTrue(out.contains("Furniture hitboxes shown."), out);
        assertTrue(out.contains("Furniture hitboxes hidden."), out);
        assertTrue(out.contains("Played the animation of demo:ruby to Steve."), out);
        // The ruby is put in the off hand, the totem effect (status 35) plays, then the hand is given back.
        assertTrue(out.matches("(?s).*SET_SLOT \\{Integer=\\{0=0, 2=45}, ItemStack=\\{0=ItemStack\\{PAPER.*ENTITY_STATUS \\{Integer=\\{0=1}, Byte=\\{0=35}}.*"), out);
    }
}
