package itemsadder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Custom blocks on the stand-in server: a note block carrier placed by a right click, looked at with
 * /iablock, a directional one placed against a side (mined or broken by a script, it drops the base block), a block mined with its drop (none with drop_when_mined: false) and
 * still stored after a restart; a liquid bucket and /ialiquid; ores and surface decorations put in new chunks
 * by the world populators (and /iaspawntree keeping a see-through block); a seed planted as its crop and broken unripe; a block's place and break permission
 * suffixes.
 */
class BlocksIT {

    static final String BLOCK = "info:\n  namespace: demo\nitems:\n  ruby_block:\n"
            + "    resource: {material: PAPER, generate: true, texture: item/ruby}\n"
            + "    specific_properties: {block: {placed_model: {type: REAL_NOTE}, hardness: 1}}\n"
            // a second note block: its id is allocated next to the first one's
            + "  ruby_tile:\n    resource: {material: PAPER, generate: true, texture: item/ruby}\n"
            + "    specific_properties: {block: {placed_model: {type: REAL_NOTE}}}\n";

    static StandInServer server(String name, String content) throws Exception {
        StandInServer server = new StandInServer(name);
        server.write("contents/demo/configs/blocks.yml", BLOCK + content);
        return server;
    }

    /** Starts digging (once more after an abort) and swings the arm every two ticks, as a client does while it digs. */
    static List<String> mine(String at) {
        List<String> lines = new ArrayList<>(List.of("dig Steve " + at + " start", "dig Steve " + at + " abort", "dig Steve " + at + " start"));
        for (int i = 0; i < 30; i++) lines.addAll(List.of("use Steve left", "wait 2"));
        return lines;
    }

    @Test
    void placeAndLookAt() throws Exception {
        List<String> lines = new ArrayList<>(List.of("wait 100", "join Steve op", "cmd Steve iaget demo:ruby_block 2",
                "use Steve right 0 -1 2 up", "wait 5", "block 0 0 2", "use Steve right 0 0 2 up", "wait 5", "block 0 1 2",
                "cmd Steve iablock", "cmd Steve iaget demo:pillar 3", "use Steve right 2 -1 2 up", "wait 5", "use Steve right 2 0 2 east",
                "wait 5", "use Steve right 2 0 2 north", "wait 5", "block 2 0 2", "block 3 0 2", "use Steve right 3 0 2 up", "cmd Steve iablock",
                "cmd Steve iaget demo:wand 1", "use Steve right", "wait 5", "near 2 0 1 2", "block 0 1 2"));
        lines.addAll(mine("3 0 2"));
        lines.add("near 3 0 2 2");
        StandInServer server = server("place", "  pillar:\n    resource: {material: PAPER, generate: true,"
                + " textures: [item/ruby, item/ruby, item/ruby, item/ruby, item/ruby, item/ruby]}\n"
                + "    specific_properties: {block: {placed_model: {type: REAL_NOTE, directional_mode: LOG}, hardness: 1}}\n"
                + "  wand:\n    resource: {material: PAPER, generate: true, texture: item/ruby}\n    events: {interact_right: {script: {name: brk}}}\n"
                + "scripts:\n  brk:\n    path: brk\n");
        // the wand's script breaks the pillar placed against the north side and removes the upper ruby block
        server.write("scripts/demo/brk.java", "dev.lone.itemsadder.api.scriptinginternal.WorldUtils.breakBlockNaturally($player, 2, 0, 1);\n"
                + "dev.lone.itemsadder.api.scriptinginternal.WorldUtils.removeBlock($player.getWorld().getBlockAt(0, 1, 2));\n");
        String out = server.run(lines.toArray(String[]::new));
        assertTrue(out.contains("Block world 0 0 2: minecraft:note_block["), out);
        assertTrue(out.contains("Block world 0 1 2: minecraft:note_block["), out);
        assertTrue(out.contains("[to Steve] Type: demo:ruby_block"), out);
        // A directional block placed against a side takes that face's block.
        assertNotEquals(out.replaceAll("(?s).*world 2 0 2: (\\S+).*", "$1"), out.replaceAll("(?s).*world 3 0 2: (\\S+).*", "$1"), out);
        assertTrue(out.contains("[to Steve] Type: demo:pillar_east"), out);
        // Broken by a script or mined, it drops the base block's item (the face copy's has no display name).
        assertTrue(out.matches("(?s).*of 2\\.0 0\\.0 1\\.0:\\n[^\\[]* ITEM [^\\n]*display-name=pillar, .*"), out);
        assertTrue(out.contains("display-name=pillar, ") && !out.contains("CraftMetaItem{PublicBukkitValues"), out);
        assertTrue(out.contains("Block world 0 1 2: minecraft:air"), out);
    }

    @Test
    void mineDropsAndRemembers() throws Exception {
        StandInServer server = server("mine", "  ruby_glass:\n    resource: {material: PAPER, generate: true, texture: item/ruby}\n"
                + "    specific_properties: {block: {placed_model: {type: REAL_NOTE}, hardness: 1, drop_when_mined: false}}\n");
        List<String> lines = new ArrayList<>(List.of("wait 100", "join Steve op", "cmd Steve iaget demo:ruby_block 2",
                "use Steve right 0 -1 2 up", "wait 5", "use Steve right 0 -1 3 up", "wait 5", "cmd Steve iaget demo:ruby_glass 1",
                "use Steve right -3 -1 2 up", "wait 5"));
        lines.addAll(mine("0 0 2"));
        lines.addAll(mine("-3 0 2"));
        lines.addAll(List.of("block 0 0 2", "near 0 0 2 2", "block -3 0 2", "near -3 0 2 2"));
        String out = server.run(lines.toArray(String[]::new));
        assertTrue(out.contains("Block world 0 0 2: minecraft:air"), out);
        assertTrue(out.contains(" ITEM "), out);
        // drop_when_mined: false leaves nothing of the block.
        assertTrue(out.contains("Block world -3 0 2: minecraft:air") && !out.contains("of -3.0 0.0 2.0:\n  #"), out);

        // The stand-in world forgets its blocks on a restart; the plug-in's region file keeps the other one.
        lines = new ArrayList<>(List.of("wait 100", "join Steve op", "iadebug region world 0 0"));
        lines.addAll(mine("0 0 3"));
        lines.add("near 0 0 3 2");
        out = server.run(lines.toArray(String[]::new));
        assertTrue(out.contains("Loaded Chunks: 1"), out);
        assertTrue(out.contains(" ITEM "), out);
    }

    @Test
    void permissionSuffixes() throws Exception {
        StandInServer server = server("perm", "  ruby_lock:\n    resource: {material: PAPER, generate: true, texture: item/ruby}\n"
                + "    specific_properties: {block: {placed_model: {type: REAL_NOTE}, permission_suffix: {place: lock, break: lock}}}\n");
        List<String> lines = new ArrayList<>(List.of("wait 100", "join Steve op", "join Alex", "cmd Steve iaget demo:ruby_lock 1",
                "use Steve right 0 -1 2 up", "cmd Steve iagive Alex demo:ruby_lock 1", "use Alex right 0 -1 3 up", "wait 5"));
        mine("0 0 2").forEach(line -> lines.add(line.replace("Steve", "Alex")));
        lines.addAll(List.of("block 0 0 2", "block 0 0 3"));
        String out = server.run(lines.toArray(String[]::new));
        assertTrue(out.contains("Block world 0 0 2: minecraft:note_block["), out);
        assertTrue(out.contains("Block world 0 0 3: minecraft:air"), out);
    }

    @Test
    void seedPlantsItsCrop() throws Exception {
        String out = server("crop", "  ruby_seeds:\n    resource: {material: PAPER, generate: true, texture: item/ruby}\n"
                + "    specific_properties: {seed: {crop_block: WHEAT, results: {r1: {item: demo:ruby}}}}\n")
                .run("wait 100", "join Steve op", "cmd Steve iaget demo:ruby_seeds 1", "use Steve right 0 0 2 up", "block 0 1 2",
                        "cmd Steve iablock", "inv Steve", "break Steve 0 1 2", "near 0 1 2 2");
        assertTrue(out.contains("Block world 0 1 2: minecraft:wheat[age=0]"), out);
        assertTrue(out.contains("[to Steve] Crop Seed: demo:ruby_seeds") && !out.contains("Fire Age"), out);
        assertTrue(out.contains("Inventory of Steve (held slot 0):\n") && !out.contains("0: ItemStack{PAPER"), out);
        assertTrue(out.contains(" ITEM "), out);
    }

    @Test
    void liquidBucket() throws Exception {
        StandInServer server = server("liquid", "  ruby_bucket:\n    resource: {material: PAPER, generate: true, texture: item/ruby}\n"
                + "    behaviours: {liquid_bucket: {name: demo:ruby_juice}}\nliquids:\n  ruby_juice: {color: \"#FF0000\"}\n");
        Files.writeString(server.data.resolve("config.yml"), "liquids:\n  enabled: true\n", StandardOpenOption.APPEND);
        String out = server.run("wait 100", "join Steve op", "cmd Steve iaget demo:ruby_bucket 1", "use Steve right 3 -1 3 up",
                "block 3 0 3", "cmd Steve ialiquid 3 0 3", "inv Steve");
        assertTrue(out.contains("Block world 3 0 3: minecraft:water[level=0]"), out);
        assertTrue(out.contains("Liquid: demo:ruby_juice\n[to Steve] Bucket: demo:ruby_bucket\n[to Steve] Block Biome: demo:ruby_juice"), out);
        assertTrue(out.contains("0: ItemStack{BUCKET x 1}"), out);
    }

    @Test
    void populatorsDecorateNewChunks() throws Exception {
        StandInServer server = server("populate", "  ruby_pane:\n    resource: {material: PAPER, generate: true, texture: item/ruby}\n"
                + "    specific_properties: {block: {placed_model: {type: REAL_TRANSPARENT}}}\n"
                + "trees_populators:\n  ruby_tree: {log: demo:ruby_block, leaves: demo:ruby_tile}\n"
                + "blocks_populators:\n  ruby_ore: {block: demo:ruby_block, worlds: [\"*\"], "
                + "vein_blocks: 3, chunk_veins: 1, chunk_chance: 100, min_height: -40, max_height: -20, replaceable_blocks: [STONE]}\n"
                + "surface_decorators:\n  ruby_flower: {block: demo:ruby_block, worlds: [\"*\"], amount: 1, chance: 100, "
                + "min_height: -10, max_height: 10, bottom_blocks: [GRASS_BLOCK]}\n");
        Files.writeString(server.data.resolve("config.yml"), "debug:\n  blocks-populators: {log-generation: true}\n"
                + "  surface-decorators: {log-generation: true}\n", StandardOpenOption.APPEND);
        // /iaspawntree on the block under a placed see-through block leaves that block (no tree grows on the stand-in).
        String out = server.run("wait 100", "block 500 0 500", "join Steve op", "cmd Steve iaget demo:ruby_pane 1", "use Steve right 0 -1 2 up",
                "cmd Steve iaspawntree ruby_tree", "use Steve right 0 -1 2 north", "block 0 0 2");
        assertTrue(out.contains("Block world 0 0 2: minecraft:chorus_plant"), out);
        assertTrue(out.matches("(?s).*Spawned demo:ruby_block custom block at \\d+ -[234]\\d \\d+ in world world \\(chunk 31 31\\).*"), out);
        assertTrue(out.matches("(?s).*Spawned demo:ruby_block surface decoration at \\d+ 0 \\d+ in world world \\(chunk 31 31\\).*"), out);
        // Each world populator runs once a chunk: one vein of at most 3 blocks, one decoration.
        assertTrue(out.split("custom block at .{0,40}\\(chunk 31 31\\)", -1).length - 1 <= 3, out);
        assertEquals(1, out.split("surface decoration at .{0,40}\\(chunk 31 31\\)", -1).length - 1, out);
    }
}
