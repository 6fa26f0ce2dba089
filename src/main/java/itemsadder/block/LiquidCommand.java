/*
 * Inspects the block the player looks at, or a block given by coordinates, and reports its type,
 * any custom liquid and bucket stored in the region cache, and its biome key. With one argument,
 * operators can instead highlight or reset the blocks whose biome key starts with "ia" in a cube
 * around themselves. All modes need an in-game player with the admin liquid permission.
 */
package itemsadder.block;

import dev.lone.itemsadder.Main;
import dev.lone.itemsadder.PermissionChecks;

import java.awt.Color;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class LiquidCommand
extends BaseCommand {
    public LiquidCommand() {
        Main.getPluginCommand("ialiquid").setExecutor(this);
    }

    @Override
    public boolean onCommand(@NotNull CommandSender commandSender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        Block block;
        if (!this.checkPluginReady(commandSender, command)) {
            return true;
        }
        if (!(commandSender instanceof Player)) {
            PluginLogger.warnLocalized("command-ingame-only");
            return true;
        }
        Player player = (Player)commandSender;
        if (!PermissionChecks.checkPermissionQuiet(player, "ia.admin.ialiquid")) {
            return true;
        }
        // Stays null on the debug and clean paths and on bad usage, so the method returns before
        // the report.
        block = null;
        if (args.length == 0) {
            block = PlayerUtils2.getLookedAtBlock(player);
        } else if (args.length == 1) {
            // The single-argument modes run only for operators; other players get no output.
            if (player.isOp()) {
                int x;
                int y;
                int z;
                int radius;
                if (args[0].equals("debug")) {
                    // Each axis runs from the position minus the radius up to, but not including,
                    // the position plus the radius, so radius 5 at x 100 covers 95 to 104: ten
                    // values per axis and 1000 blocks in all.
                    radius = 5;
                    Location location = player.getLocation();
                    for (x = location.getBlockX() - radius; x < location.getBlockX() + radius; ++x) {
                        for (y = location.getBlockY() - radius; y < location.getBlockY() + radius; ++y) {
                            for (z = location.getBlockZ() - radius; z < location.getBlockZ() + radius; ++z) {
                                Location blockLocation = new Location(location.getWorld(), x, y, z);
                                String biomeKey = BiomeDatapackUtils.getWorldData().getBlockKey(blockLocation.getBlock());
                                if (!biomeKey.startsWith("ia")) continue;
                                // The color is red with alpha 127 packed into an ARGB int, and the
                                // highlight is labelled with the block's biome key.
                                BlockHighlighter.highlight(player, blockLocation, new Color(Color.RED.getRed(), Color.RED.getGreen(), Color.RED.getBlue(), 127).getRGB(), 3000, biomeKey);
                            }
                        }
                    }
                } else if (args[0].equals("clean")) {
                    radius = 5;
                    Location location = player.getLocation();
                    for (x = location.getBlockX() - radius; x < location.getBlockX() + radius; ++x) {
                        for (y = location.getBlockY() - radius; y < location.getBlockY() + radius; ++y) {
                            for (z = location.getBlockZ() - radius; z < location.getBlockZ() + radius; ++z) {
                                Location blockLocation = new Location(location.getWorld(), x, y, z);
                                if (!BiomeDatapackUtils.getWorldData().getBlockKey(blockLocation.getBlock()).startsWith("ia")) continue;
                                Block scannedBlock = blockLocation.getBlock();
                                RegionCache regionCache = ItemRegistry.getInstance().getRegionCache(scannedBlock.getChunk());
                                if (regionCache.hasLiquid(scannedBlock)) {
                                    // The original biome is stored as "namespace:key", so
                                    // "minecraft:forest" splits into the two parts passed to
                                    // setBlockData.
                                    String[] biomeParts = regionCache.getOriginalBiome(blockLocation.getBlock()).split(":");
                                    BiomeDatapackUtils.getWorldData().setBlockData(blockLocation.getBlock(), biomeParts[0], biomeParts[1]);
                                    regionCache.removeLiquid(scannedBlock, true);
                                } else {
                                    // Blocks that have an "ia" biome key but no liquid entry fall
                                    // back to plains.
                                    BiomeDatapackUtils.getWorldData().setBlockData(blockLocation.getBlock(), "minecraft", "plains");
                                }
                                // Sent once for every reset block, inside the loop.
                                commandSender.sendMessage("Reset biome around player");
                            }
                        }
                    }
                }
            }
        } else if (args.length == 3 && PathUtils.isInteger(args[0]) && PathUtils.isInteger(args[1]) && PathUtils.isInteger(args[2])) {
            block = player.getWorld().getBlockAt(Integer.parseInt(args[0]), Integer.parseInt(args[1]), Integer.parseInt(args[2]));
        } else {
            PluginLogger.sendPrefixed(commandSender, Main.langFile.getMessage("wrong-command-usage"));
            PluginLogger.sendPrefixed(commandSender, PathUtils.colorize("&e/ialiquid &b[x] [y] [z]"));
            PluginLogger.sendPrefixed(commandSender, PathUtils.colorize("&6Example: &e/ialiquid"));
        }
        if (block == null) {
            return true;
        }
        // Only water-type blocks are looked up in the region cache; any other block just reports
        // its material.
        if (LiquidBucketBehaviour.isWater(block.getType())) {
            RegionCache regionCache = ItemRegistry.getInstance().getRegionCache(block.getChunk());
            if (!regionCache.hasLiquid(block)) {
                player.sendMessage(String.valueOf(ChatColor.AQUA) + block.getType());
            } else {
                // The stored liquid id is also the key into the item cache, whose value is shown
                // as the bucket.
                String liquid = regionCache.getLiquid(block);
                player.sendMessage(String.valueOf(ChatColor.AQUA) + "Liquid: " + liquid);
                if (liquid != null) {
                    player.sendMessage(String.valueOf(ChatColor.AQUA) + "Bucket: " + (String)ItemRegistry.getInstance().itemCache.get(liquid));
                }
            }
        } else {
            player.sendMessage(String.valueOf(ChatColor.AQUA) + block.getType());
        }
        // The biome key line is printed for every inspected block, water or not.
        player.sendMessage(String.valueOf(ChatColor.AQUA) + "Block Biome: " + BiomeDatapackUtils.getWorldData().getBlockKey(block));
        return true;
    }
}
