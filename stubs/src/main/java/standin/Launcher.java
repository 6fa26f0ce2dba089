// Stand-in for the game server's start: the launcher that hosts the plug-ins on the stand-in server.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.v1_21_R5.CraftServer;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Starts the stand-in server in a working folder (argument or current folder): creates the world,
 * installs the stand-in packet library "ProtocolLib" (and the stand-ins named by
 * {@code --with Name1,Name2}), loads every jar in plugins/ by its plugin.yml with its own class
 * loader, each after those it depends on (see {@link PluginLoader#loadJars}), calls onLoad and onEnable, then ticks 20 times a second while it reads lines from standard
 * input (see {@link Lines}). {@code stop} (or the end of input) disables the plug-ins and exits.
 * {@code --local-servers <port>} first starts {@link LocalServers} on 127.0.0.1 over the folder local-servers/.
 * Tests can use {@link #start}, {@link #runLine}, {@link #tick} and {@link #stop} in-process.
 */
public final class Launcher {
    /** A stand-in plug-in that --with can install: main class, version, commands it declares, packages it owns. */
    private record Standin(String main, String version, List<String> commands, List<String> packages) {
    }

    private static final Map<String, Standin> STANDINS = new LinkedHashMap<>();

    static {
        STANDINS.put("ProtocolLib", new Standin("com.comphenix.protocol.ProtocolLib", "5.3.0", List.of(), List.of()));
        STANDINS.put("PlaceholderAPI", new Standin("me.clip.placeholderapi.PlaceholderAPIPlugin", "2.11.6", List.of(), List.of("me.clip.")));
        STANDINS.put("WorldGuard", new Standin("com.sk89q.worldguard.bukkit.WorldGuardPlugin", "7.0.12", List.of("rg:region"), List.of("com.sk89q.")));
        STANDINS.put("MythicMobs", new Standin("io.lumine.mythic.bukkit.MythicBukkit", "5.7.0", List.of("mythicmobs:mm"), List.of("io.lumine.")));
        STANDINS.put("Skript", new Standin("ch.njol.skript.Skript", "2.9.0", List.of("skript"), List.of("ch.njol.")));
        STANDINS.put("Denizen", new Standin("com.denizenscript.denizen.Denizen", "1.3.1", List.of("ex"), List.of("com.denizenscript.")));
        STANDINS.put("Citizens", new Standin("net.citizensnpcs.Citizens", "2.0.35", List.of("npc"), List.of("net.citizensnpcs.")));
        STANDINS.put("ItemBridge", new Standin("com.jojodmo.itembridge.ItemBridgePlugin", "1.0.0", List.of("itembridge"), List.of("com.jojodmo.")));
        STANDINS.put("Realistic_World", new Standin("net.sourcewriters.spigot.rwg.RealisticWorld", "4.30.0", List.of("rwg"), List.of("net.sourcewriters.", "com.syntaxphoenix.")));
        STANDINS.put("MMOItems", new Standin("net.Indyuce.mmoitems.MMOItems", "6.10.0", List.of(), List.of("net.Indyuce.")));
        STANDINS.put("ExecutableItems", new Standin("com.ssomar.executableitems.ExecutableItems", "7.0.0", List.of(), List.of("com.ssomar.")));
        STANDINS.put("AdvancedEnchantments", new Standin("net.advancedplugins.ae.AdvancedEnchantments", "9.0.0", List.of(), List.of("net.advancedplugins.")));
        STANDINS.put("CustomCrafting", new Standin("me.wolfyscript.customcrafting.CustomCrafting", "4.17.0", List.of("customcrafting"), List.of("me.wolfyscript.")));
        STANDINS.put("ViaVersion", new Standin("com.viaversion.viaversion.ViaVersionPlugin", "5.4.0", List.of("viaversion:via"), List.of("com.viaversion.")));
        STANDINS.put("Vulcan", new Standin("me.frep.vulcan.Vulcan", "2.9.0", List.of("vulcan"), List.of("me.frep.")));
        STANDINS.put("Mimic", new Standin("ru.endlesscode.mimic.MimicPlugin", "0.8.0", List.of("mimic"), List.of("ru.endlesscode.")));
    }

    private final CraftServer server;
    private final Lines lines;
    private final BlockingQueue<String> input = new LinkedBlockingQueue<>();
    private final Logger logger;
    private boolean stopped;

    private Launcher(CraftServer server) {
        this.server = server;
        this.lines = new Lines(server);
        this.logger = server.getLogger();
    }

    public static void main(String[] args) throws Exception {
        File dir = new File(".");
        List<String> with = new ArrayList<>();
        int localPort = -1;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--with") && i + 1 < args.length) with.addAll(Arrays.asList(args[++i].split(",")));
            else if (args[i].equals("--local-servers") && i + 1 < args.length) localPort = Integer.parseInt(args[++i]);
            else if (!args[i].isBlank()) dir = new File(args[i]);
        }
        Console.install();
        // before the plug-ins start, since they call these servers from onEnable
        if (localPort >= 0) LocalServers.start(new File(dir, "local-servers"), localPort);
        Launcher launcher = start(dir, null, with.toArray(new String[0]));
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) launcher.input.add(line);
            } catch (Exception e) {
                launcher.logger.log(Level.WARNING, "Console input closed", e);
            }
            launcher.input.add("stop");
        }, "Console reader");
        reader.setDaemon(true);
        reader.start();
        launcher.loop();
        System.exit(0);
    }

    /**
     * Starts the server in workDir on the calling thread (which becomes the main thread): loads the
     * stand-ins named in withPlugins (ProtocolLib always), the jars in workDir/plugins, and, when
     * pluginLoader is given, the plug-in whose plugin.yml and classes that class loader holds.
     */
    public static Launcher start(File workDir, ClassLoader pluginLoader, String... withPlugins) throws Exception {
        Console.install();
        long started = System.nanoTime();
        // As on a real server, data folders are "plugins/<name>" relative to the server's folder, and
        // plug-ins may rely on that (they strip "plugins/<name>/" to find their bundled files):
        // that holds when the launcher runs in its working folder.
        boolean inWorkDir = workDir.getCanonicalFile().equals(new File("").getCanonicalFile());
        File pluginsDir = inWorkDir ? new File("plugins") : new File(workDir, "plugins");
        pluginsDir.mkdirs();
        // The server's settings file, which a real server writes on its first start; plug-ins read it.
        File properties = new File(inWorkDir ? new File(".") : workDir, "server.properties");
        if (!properties.exists()) java.nio.file.Files.writeString(properties.toPath(), "resource-pack=\n");
        CraftServer server = new CraftServer(inWorkDir ? new File(".") : workDir);
        Launcher launcher = new Launcher(server);
        server.getScheduler().setMainThread(Thread.currentThread());
        launcher.logger.info("Starting stand-in server for " + server.getName() + " " + server.getVersion());
        if (!inWorkDir) launcher.logger.warning("Not started from its folder " + workDir + ": data folders are " + pluginsDir + "/<name>; start the launcher in that folder to get plugins/<name>");
        server.createWorld("world");

        List<String> with = new ArrayList<>(List.of("ProtocolLib"));
        for (String name : withPlugins) {
            if (name.isBlank() || with.contains(name.trim())) continue;
            if (!STANDINS.containsKey(name.trim())) throw new IllegalArgumentException("No stand-in plug-in named " + name + "; known: " + STANDINS.keySet());
            with.add(name.trim());
        }
        List<JavaPlugin> plugins = new ArrayList<>();
        List<String> hidden = new ArrayList<>();
        for (Map.Entry<String, Standin> e : STANDINS.entrySet()) {
            if (!with.contains(e.getKey())) {
                hidden.addAll(e.getValue().packages());
                continue;
            }
            plugins.add(loadStandin(e.getKey(), e.getValue(), pluginsDir));
        }
        ClassLoader parent = new PluginLoader.HidingClassLoader(Launcher.class.getClassLoader(), hidden);
        File[] jars = pluginsDir.listFiles((d, n) -> n.endsWith(".jar"));
        if (jars != null) {
            Arrays.sort(jars);
            plugins.addAll(PluginLoader.loadJars(jars, pluginsDir, parent, launcher.logger));
        }
        if (pluginLoader != null) plugins.add(PluginLoader.loadFrom(pluginLoader, pluginsDir));

        for (JavaPlugin plugin : plugins) {
            server.registerPluginYml(plugin);
            server.getPluginManager().addPlugin(plugin);
        }
        for (JavaPlugin plugin : plugins) {
            try {
                plugin.getLogger().info("Loading server plugin " + plugin.getName() + " v" + plugin.getDescription().getVersion());
                plugin.onLoad();
            } catch (Throwable ex) {
                launcher.logger.log(Level.SEVERE, ex.getMessage() + " initializing " + plugin.getName() + " (Is it up to date?)", ex);
            }
        }
        for (JavaPlugin plugin : plugins) {
            if (server.isStopping()) break;
            server.getPluginManager().enablePlugin(plugin);
        }
        launcher.logger.info(String.format(Locale.ROOT, "Done (%.3fs)! For help, type \"help\"", (System.nanoTime() - started) / 1e9));
        return launcher;
    }

    private static JavaPlugin loadStandin(String name, Standin standin, File pluginsDir) throws Exception {
        Map<String, Object> yml = new LinkedHashMap<>();
        yml.put("name", name);
        yml.put("version", standin.version());
        yml.put("main", standin.main());
        Map<String, Object> commands = new LinkedHashMap<>();
        for (String c : standin.commands()) {
            String[] parts = c.split(":");
            Map<String, Object> entries = new LinkedHashMap<>();
            if (parts.length > 1) entries.put("aliases", List.of(Arrays.copyOfRange(parts, 1, parts.length)));
            commands.put(parts[0], entries);
        }
        yml.put("commands", commands);
        return PluginLoader.instantiate(standin.main(), new PluginDescriptionFile(yml), null, new File(pluginsDir, name), null);
    }

    public CraftServer getServer() {
        return server;
    }

    /** Runs one input line now, on the calling thread (a console command or a launcher line). */
    public void runLine(String line) {
        if (line.strip().equalsIgnoreCase("stop")) stop();
        else lines.run(line);
    }

    /** Runs n server ticks at once (for tests). */
    public void tick(int n) {
        for (int i = 0; i < n; i++) server.getScheduler().tick();
    }

    /** Runs n server ticks at the server's pace (50 ms each), so that async work can progress. */
    public void run(int n) throws InterruptedException {
        for (int i = 0; i < n; i++) {
            server.getScheduler().tick();
            TimeUnit.MILLISECONDS.sleep(50);
        }
    }

    /** Ticks 20 times a second, running the input lines between ticks, until stop or shutdown. */
    public void loop() throws InterruptedException {
        long next = System.nanoTime();
        while (!server.isStopping()) {
            if (lines.waitTicks > 0) {
                lines.waitTicks--;
            } else {
                String line;
                while (lines.waitTicks == 0 && !server.isStopping() && (line = input.poll()) != null) runLine(line);
            }
            server.getScheduler().tick();
            next += TimeUnit.MILLISECONDS.toNanos(50);
            long sleep = next - System.nanoTime();
            if (sleep > 0) TimeUnit.NANOSECONDS.sleep(sleep);
            else next = System.nanoTime();
        }
        stop();
    }

    /** Players leave, plug-ins are disabled (onDisable), the scheduler stops. */
    public void stop() {
        if (stopped) return;
        stopped = true;
        server.shutdown();
        logger.info("Stopping server");
        lines.quitAll();
        server.getPluginManager().disablePlugins();
        server.getScheduler().shutdown();
        logger.info("Stopped");
        Bukkit.setServer(null);
    }
}
