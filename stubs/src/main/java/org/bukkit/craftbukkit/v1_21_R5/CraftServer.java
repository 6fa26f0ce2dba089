// Stand-in for the game server implementation (CraftServer of 1.21.8): the running Server of the stand-in.
package org.bukkit.craftbukkit.v1_21_R5;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.minecraft.server.MinecraftServer;

import org.bukkit.Bukkit;
import org.bukkit.Keyed;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.craftbukkit.v1_21_R5.block.data.CraftBlockData;
import org.bukkit.craftbukkit.v1_21_R5.boss.CraftBossBar;
import org.bukkit.craftbukkit.v1_21_R5.inventory.CraftInventory;
import org.bukkit.craftbukkit.v1_21_R5.inventory.CraftMerchantCustom;
import org.bukkit.craftbukkit.v1_21_R5.scoreboard.CraftScoreboardManager;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Merchant;
import org.bukkit.inventory.Recipe;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.SimpleServicesManager;
import org.bukkit.plugin.SimplePluginManager;
import org.bukkit.scoreboard.ScoreboardManager;

import standin.ConsoleSender;
import standin.Scheduler;

/**
 * The stand-in server: keeps plug-ins, commands, worlds, online players and recipes in memory and
 * owns the scheduler. It reports Paper 1.21.8; the launcher (standin.Launcher) drives it.
 */
public class CraftServer implements Server {
    private final Logger logger = Logger.getLogger("Minecraft");
    private final SimplePluginManager pluginManager = new SimplePluginManager();
    private final Scheduler scheduler = new Scheduler();
    private final ServicesManager servicesManager = new SimpleServicesManager();
    private final ConsoleSender console = new ConsoleSender();
    private final Map<String, Command> commands = new LinkedHashMap<>();
    private final List<World> worlds = new CopyOnWriteArrayList<>();
    private final List<Player> players = new CopyOnWriteArrayList<>();
    private final Map<NamespacedKey, Recipe> recipes = Collections.synchronizedMap(new LinkedHashMap<>());
    private final CraftScoreboardManager scoreboardManager = new CraftScoreboardManager();
    private final File worldContainer;
    private volatile boolean stopping;

    public CraftServer(File worldContainer) {
        this.worldContainer = worldContainer;
        Bukkit.setServer(this);
    }

    /** The game-internals server object (stand-in). */
    public MinecraftServer getServer() {
        return MinecraftServer.getServer();
    }

    @Override
    public String getName() {
        return "Paper";
    }

    @Override
    public String getVersion() {
        return "1.21.8-R0.1-SNAPSHOT (MC: 1.21.8)";
    }

    @Override
    public String getIp() {
        return "";
    }

    @Override
    public int getPort() {
        return 25565;
    }

    @Override
    public boolean isAcceptingTransfers() {
        return false;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public SimplePluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public Scheduler getScheduler() {
        return scheduler;
    }

    @Override
    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    @Override
    public ConsoleSender getConsoleSender() {
        return console;
    }

    // ---- commands ----

    /** Declares a plug-in's plugin.yml commands and permissions (at load, as the server does). */
    @SuppressWarnings("unchecked")
    public void registerPluginYml(Plugin plugin) {
        plugin.getDescription().getCommands().forEach((name, entries) -> {
            Map<String, Object> e = entries == null ? Map.of() : entries;
            PluginCommand command = new PluginCommand(name, plugin);
            if (e.get("permission") != null) command.setPermission(String.valueOf(e.get("permission")));
            if (e.get("usage") != null) command.setUsage(String.valueOf(e.get("usage")));
            Object aliases = e.get("aliases");
            if (aliases instanceof List<?> l) command.setAliases(l.stream().map(String::valueOf).toList());
            else if (aliases != null) command.setAliases(List.of(String.valueOf(aliases)));
            register(plugin.getName(), command);
        });
        plugin.getDescription().getPermissions().forEach((node, entries) -> {
            Object def = entries == null ? null : entries.get("default");
            PermissionDefault pd = def == null ? PermissionDefault.OP : PermissionDefault.getByName(String.valueOf(def));
            Object desc = entries == null ? null : entries.get("description");
            if (pluginManager.getPermission(node) == null) {
                pluginManager.addPermission(new Permission(node, desc == null ? null : String.valueOf(desc), pd));
            }
        });
    }

    /** Adds a command under its name, its aliases and "prefix:name"; a taken label keeps its first owner. */
    public synchronized void register(String prefix, Command command) {
        String p = prefix.toLowerCase(Locale.ROOT);
        List<String> labels = new ArrayList<>();
        labels.add(command.getName());
        labels.addAll(command.getAliases());
        for (String label : labels) {
            label = label.toLowerCase(Locale.ROOT);
            commands.putIfAbsent(label, command);
            commands.putIfAbsent(p + ":" + label, command);
        }
    }

    @Override
    public synchronized PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase(Locale.ROOT)) instanceof PluginCommand pc ? pc : null;
    }

    /** Every label the server knows (for the launcher's help line). */
    public synchronized List<String> getCommandLabels() {
        return commands.keySet().stream().filter(k -> !k.contains(":")).toList();
    }

    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String line = commandLine.startsWith("/") ? commandLine.substring(1) : commandLine;
        String[] parts = line.split(" ", -1);
        String label = parts[0].toLowerCase(Locale.ROOT);
        Command command;
        synchronized (this) {
            command = commands.get(label);
        }
        if (command == null) {
            sender.sendMessage("Unknown command \"" + label + "\".");
            return false;
        }
        try {
            command.execute(sender, label, Arrays.copyOfRange(parts, 1, parts.length));
        } catch (Throwable e) {
            logger.log(Level.SEVERE, "Unhandled exception executing command '" + label + "' in plugin "
                    + (command instanceof PluginCommand pc ? pc.getPlugin().getName() : "server"), e);
            sender.sendMessage("An internal error occurred while attempting to perform this command");
        }
        return true;
    }

    // ---- players and worlds ----

    public void addPlayer(Player player) {
        players.add(player);
    }

    public void removePlayer(Player player) {
        players.remove(player);
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return Collections.unmodifiableList(players);
    }

    @Override
    public Player getPlayer(String name) {
        for (Player p : players) if (p.getName().equalsIgnoreCase(name)) return p;
        String lower = name.toLowerCase(Locale.ROOT);
        for (Player p : players) if (p.getName().toLowerCase(Locale.ROOT).startsWith(lower)) return p;
        return null;
    }

    @Override
    public Player getPlayer(UUID id) {
        for (Player p : players) if (p.getUniqueId().equals(id)) return p;
        return null;
    }

    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        for (Player p : players) if (p.getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    /** Creates a world (flat, chunks made on demand) with its folder under the world container. */
    public World createWorld(String name) {
        CraftWorld world = new CraftWorld(name, UUID.nameUUIDFromBytes(("world:" + name).getBytes(StandardCharsets.UTF_8)));
        world.setWorldFolder(new File(worldContainer, name));
        worlds.add(world);
        return world;
    }

    @Override
    public List<World> getWorlds() {
        return new ArrayList<>(worlds);
    }

    @Override
    public World getWorld(String name) {
        for (World w : worlds) if (w.getName().equalsIgnoreCase(name)) return w;
        return null;
    }

    @Override
    public File getWorldContainer() {
        return worldContainer;
    }

    // ---- blocks and recipes ----

    @Override
    public BlockData createBlockData(Material material) {
        return material.createBlockData();
    }

    @Override
    public BlockData createBlockData(String data) {
        return CraftBlockData.parse(data);
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        return new CraftInventory(owner, InventoryType.CHEST, size, title);
    }

    @Override
    public Merchant createMerchant(String title) {
        return new CraftMerchantCustom(title);
    }

    @Override
    public BossBar createBossBar(String title, BarColor color, BarStyle style, BarFlag... flags) {
        return new CraftBossBar(title, color, style, flags);
    }

    @Override
    public ScoreboardManager getScoreboardManager() {
        return scoreboardManager;
    }

    @Override
    public boolean addRecipe(Recipe recipe) {
        if (!(recipe instanceof Keyed keyed)) return false;
        return recipes.putIfAbsent(keyed.getKey(), recipe) == null;
    }

    @Override
    public boolean removeRecipe(NamespacedKey key) {
        return recipes.remove(key) != null;
    }

    @Override
    public Recipe getRecipe(NamespacedKey key) {
        return recipes.get(key);
    }

    @Override
    public List<Recipe> getRecipesFor(ItemStack result) {
        List<Recipe> out = new ArrayList<>();
        synchronized (recipes) {
            for (Recipe r : recipes.values()) {
                ItemStack stack = r.getResult();
                if (stack != null && stack.getType() == result.getType()) out.add(r);
            }
        }
        return out;
    }

    @Override
    public Iterator<Recipe> recipeIterator() {
        List<Recipe> snapshot;
        synchronized (recipes) {
            snapshot = new ArrayList<>(recipes.values());
        }
        Iterator<Recipe> it = snapshot.iterator();
        return new Iterator<>() {
            private Recipe last;

            @Override
            public boolean hasNext() {
                return it.hasNext();
            }

            @Override
            public Recipe next() {
                return last = it.next();
            }

            @Override
            public void remove() {
                if (last instanceof Keyed k) recipes.remove(k.getKey());
            }
        };
    }

    // ---- lifecycle ----

    @Override
    public boolean isPrimaryThread() {
        return scheduler.isPrimaryThread();
    }

    /** Asks the launcher's main loop to stop after the current tick. */
    @Override
    public void shutdown() {
        stopping = true;
    }

    public boolean isStopping() {
        return stopping;
    }
}
