package dev.lone.itemsadder;

import com.comphenix.protocol.ProtocolLibrary;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jeff_media.armorequipevent.ArmorEquipEvent;

import dev.lone.itemsadder.Core.OtherPlugins.AdvancedSlimePaperWrapper;
import dev.lone.itemsadder.Core.OtherPlugins.Citizens.CitizensHook;
import dev.lone.itemsadder.Core.OtherPlugins.CustomCrafting.CustomCraftingWrapper;
import dev.lone.itemsadder.Core.OtherPlugins.Denizen.DenizenHook;
import dev.lone.itemsadder.Core.OtherPlugins.Glow;
import dev.lone.itemsadder.Core.OtherPlugins.ItemBridge.ItemBridgeHook;
import dev.lone.itemsadder.Core.OtherPlugins.Mimic.MimicRegistryManager;
import dev.lone.itemsadder.Core.OtherPlugins.MythicMobs.MythicMobsHook;
import dev.lone.itemsadder.Core.OtherPlugins.PAPI.PAPI_FontImages;
import dev.lone.itemsadder.Core.OtherPlugins.PAPI.PAPI_PlayerStats;
import dev.lone.itemsadder.Core.OtherPlugins.ProtectionPlugins.ProtectionPlugins;
import dev.lone.itemsadder.Core.OtherPlugins.rwg.RwgCompat;
import dev.lone.itemsadder.Core.OtherPlugins.vulcan.VulcanHook;
import dev.lone.itemsadder.api.Events.ItemsAdderLoadDataEvent;
import dev.lone.itemsadder.api.Skript.SkriptManager;

import itemsadder.block.VanillaAssetDownloader;
import itemsadder.block.VersionChecker;
import itemsadder.block.PacketManager;
import itemsadder.block.FurnaceTracker;
import itemsadder.block.ComponentConverter;
import itemsadder.block.ConfigFile;
import itemsadder.block.LanguageFile;
import itemsadder.block.LocationUtils;
import itemsadder.block.PluginLogger;
import itemsadder.block.SchedulerUtils;
import itemsadder.block.PathUtils;
import itemsadder.block.EventRegistrar;
import itemsadder.block.LightsHandler;
import itemsadder.block.ServerListener;
import itemsadder.block.RecipeListener;
import itemsadder.block.PreLoadEvent;
import itemsadder.block.EntityManager;
import itemsadder.block.CustomBlockCaches;
import itemsadder.block.ItemRegistry;
import itemsadder.block.ItemsAdderSettings;
import itemsadder.block.ShutdownHelper;
import itemsadder.block.FFmpeg;
import itemsadder.block.PlayerActionListener;
import itemsadder.block.CrafterRecipeListener;
import itemsadder.block.RecipeBookManager;
import itemsadder.block.WorldPopulatorRegistry;
import itemsadder.block.BeaconProtectionListener;
import itemsadder.block.StonecutterProtectionListener;
import itemsadder.block.IaCommand;
import itemsadder.block.IaBlockCommand;
import itemsadder.block.CleanCacheCommand;
import itemsadder.block.ColorCommand;
import itemsadder.block.ConfigCommand;
import itemsadder.block.ModelDataCommand;
import itemsadder.block.DebugCommand;
import itemsadder.block.DisguiseCommand;
import itemsadder.block.DropCommand;
import itemsadder.block.DurabilityCommand;
import itemsadder.block.EmoteCommand;
import itemsadder.block.EntityCommand;
import itemsadder.block.GetItemCommand;
import itemsadder.block.GiveItemCommand;
import itemsadder.block.HudCommand;
import itemsadder.block.HitboxCommand;
import itemsadder.block.ImageCommand;
import itemsadder.block.InfoCommand;
import itemsadder.block.ItemCommand;
import itemsadder.block.LiquidCommand;
import itemsadder.block.PlaySoundCommand;
import itemsadder.block.PlayTotemAnimationCommand;
import itemsadder.block.PlayerStatCommand;
import itemsadder.block.RecipeCommand;
import itemsadder.block.CompressionUtils;
import itemsadder.block.RemoveItemCommand;
import itemsadder.block.RenameCommand;
import itemsadder.block.RepairCommand;
import itemsadder.block.Sha1Command;
import itemsadder.block.SpawnTreeCommand;
import itemsadder.block.ItemTagCommand;
import itemsadder.block.TextureCommand;
import itemsadder.block.UndisguiseCommand;
import itemsadder.block.ZipPackCommand;
import itemsadder.block.CommandTabCompleter;
import itemsadder.block.EnchantCommandListener;
import itemsadder.block.ContentListener;
import itemsadder.block.ReflectionUtil;
import itemsadder.block.EquipmentHidingListener;
import itemsadder.block.ManagedListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Keyed;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.server.PluginDisableEvent;
import org.bukkit.event.server.PluginEnableEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Main extends JavaPlugin implements ManagedListener {

    public static String licenseUserId = "1234567890123456789";
    public static String noncePlaceholder = "%%__NONCE__%%";
    public static String usernamePlaceholder = "%%__USERNAME__%%";
    public static String polymartPlaceholder = "%%__POLYMART__%%";

    private static boolean isDiscordBeta = false;
    public static final String PACKAGE_NAME = "dev.lone.itemsadder";

    private volatile static Main instance;
    private volatile static Plugin pluginInstance;

    public static YamlConfiguration pluginYaml;
    private ItemRegistry contentManager;
    @Nullable
    public static LightsHandler versionInfo;
    public boolean blocksInjectorPresent;
    public static boolean rpgInventoryPresent,
        mimicPresent,
        placeholderApiPresent,
        vaultPresent,
        permissionsExPresent,
        mmoItemsPresent,
        hyperStonesPresent,
        customCraftingPresent,
        craftEnhancePresent,
        slimefunPresent,
        orebfuscatorPresent,
        executableItemsPresent,
        advancedEnchantmentsPresent,
        realisticWorldPresent,
        citizensPresent,
        viaVersionPresent,
        itemBridgePresent,
        modelEnginePresent,
        denizenPresent,
        epicBackpacksPresent,
        mythicMobsPresent;
    private PAPI_FontImages fontImagesPapi;
    private PAPI_PlayerStats playerStatsPapi;
    public static ConfigFile configFile;
    public static LanguageFile langFile;
    public static boolean forceAntiXray;
    public final itemsadder.block.TextInputFactory guiFactory = new itemsadder.block.TextInputFactory();
    public boolean updateAvailable = false;
    public ContentListener contentListener;
    /**
     * Holds the names of plugins that must enable before content loads; emptied in onPluginEnable.
     */
    List cyclicDependencies = new ArrayList();

    public static Main getInstance() {
        return instance;
    }

    /**
     * Gets the plugin instance, as a regular {@link Plugin} type.
     * <p>
     * This is <b>not</b> the same as {@link #getInstance()}, which returns
     * the plugin as the {@link Main} type.
     *
     * @return the ItemsAdder plugin instance
     */
    public static Plugin getPlugin2() {
        return instance;
    }

    public static PluginCommand getPluginCommand(String name) {
        return getInstance().getCommand(name);
    }

    public static boolean isUsernameUnset() {
        return usernamePlaceholder
            .equals(new String(new byte[]{37, 37, 95, 95, 85, 83, 69, 82, 78, 65, 77, 69, 95, 95, 37, 37}));
    }

    @Override
    public void onLoad() {
        instance = this;
        pluginInstance = this;
        // instance must be assigned first, since this reads getInstance().getFile().
        pluginYaml = loadPluginYaml(getInstance().getFile());

        try {
            // A library failure stops the server and skips ProtectionPlugins.register().
            new LibraryLoader(this).loadLibraries();
        } catch (Exception ex) {
            PluginLogger.error("Failed to load libraries, please check the console for more details.", ex);
            shutdownServer();
            return;
        }

        ProtectionPlugins.register();
    }

    @Override
    public void onEnable() {
        // On non-Paper servers nothing is initialised or registered, and versionInfo and
        // contentManager stay null.
        if (!ReflectionUtil.isPaperServer()) return;

        PacketManager.init();
        ReflectionUtil.init();
        // isDiscordBeta is true only while licenseUserId still equals its initializer. Then the
        // license lookup is skipped and the jar-age check at the end of onEnable applies.
        isDiscordBeta = licenseUserId.equals("1234567890123456789");

        loadConfigs();
        PluginLogger.logBanner();

        if (!isDiscordBeta) {
            // Runs off the main thread so a slow or blocked network lookup cannot delay startup.
            // The outcome is only logged.
            Bukkit.getScheduler().runTaskAsynchronously(this, () -> {
                String licensedUser = null;
                if (isUsernameUnset()) {
                    try {
                        // 15 * 1000 = 15000 ms, applied separately to the connect and read
                        // timeouts.
                        JsonObject object = fetchJson("https://api.spigotmc.org/simple/0.2/index.php?action=getAuthor&id=" + licenseUserId, 15 * 1000);
                        // A 404 makes fetchJson return null, which is turned into a
                        // RuntimeException. That is swallowed below, leaves licensedUser null and
                        // leads to the "Unknown Spigot user" error.
                        if (object == null) {
                            throw new RuntimeException("User not found");
                        }
                        licensedUser = object.get("username").getAsString();
                        PluginLogger.log(
                            ChatColor.GREEN + "[License] Spigot product licensed to: " + ChatColor.AQUA + licensedUser +
                            " (" + licenseUserId + ")");
                    } catch (RuntimeException ignored) {
                    } catch (Exception ex) {
                        PluginLogger.log(
                            ChatColor.YELLOW +"You can ignore this message: Can't connect to SpigotMC.org, probably internet connection is blocked.\n" +
                            ChatColor.GRAY + "( " + ex.getMessage() + " ) - User ID: " + licenseUserId);
                    }
                    if (licensedUser == null) {
                        PluginLogger.error("[License] Unknown Spigot user: " + ChatColor.AQUA + licenseUserId);
                    }
                } else {
                    String user = Main.usernamePlaceholder;
                    // The marketplace label depends only on whether polymartPlaceholder still
                    // contains the text "POLYMART".
                    if (polymartPlaceholder.contains("POLYMART")) {
                        if (user != null) {
                            PluginLogger.log(ChatColor.GREEN + "[License] BuiltByBit product licensed to: " + ChatColor.AQUA + user + " (" + licenseUserId + ")");
                        } else {
                            PluginLogger.error("[License] Unknown BuiltByBit user: " + ChatColor.AQUA + licenseUserId);
                        }
                    } else {
                        if (user != null) {
                            PluginLogger.log(ChatColor.GREEN + "[License] Polymart product licensed to: " + ChatColor.AQUA + user + " (" + licenseUserId + ")");
                        } else {
                            PluginLogger.error("[License] Unknown Polymart user: " + ChatColor.AQUA + licenseUserId);
                        }
                    }
                }
            });
        } else {
            PluginLogger.log(ChatColor.GREEN + "[License] Discord public beta build.");
        }

        Bukkit.getPluginManager().registerEvents(new ServerListener(pluginInstance), pluginInstance);

        ComponentConverter.init(this);

        if (configFile.getBoolean("update-checker", true)) {
            new UpdateChecker(this, 1851, this.getDescription().getVersion())
                .checkForUpdates(updateInfo -> {
                    PluginLogger.log(ChatColor.GREEN + " ");
                    PluginLogger.log(ChatColor.GOLD + "" +  ChatColor.YELLOW + "🚀 New version available!");
                    PluginLogger.log(ChatColor.GOLD + "" +  ChatColor.YELLOW + "- Released on: " + updateInfo.getReleaseDate());
                    PluginLogger.log(ChatColor.GOLD + "" +  ChatColor.YELLOW + "- Version: " + updateInfo.getLatestVersion());
                    if (updateInfo.getVersionsBehind() > 0) {
                        PluginLogger.log(ChatColor.GOLD + "" +  ChatColor.YELLOW + "- You are " + updateInfo.getVersionsBehind() + " versions behind.");
                    }
                    PluginLogger.log(ChatColor.GREEN + " ");
                    this.updateAvailable = true;
                }, noUpdateInfo -> {
                });
        }
        if (Main.wasReloaded()) {
            PluginLogger.error(" ");
            PluginLogger.error(ChatColor.RED+ "YOU RELOADED THE PLUGIN/SERVER, this may cause bugs.");
            PluginLogger.error(ChatColor.DARK_GRAY + "Next time use &b/iareload" + ChatColor.DARK_GRAY + " to reload configurations.");
            PluginLogger.error(ChatColor.DARK_GRAY + "&bRestart the server" +  ChatColor.DARK_GRAY + " if you want to update the plugin jar.\n\n");
        }

        // Must stay after the wasReloaded() check above. The system property outlives a plugin
        // reload in the same JVM, so it is absent on a fresh start. Setting it earlier would make
        // every start look like a reload.
        System.setProperty("ItemsAdderLoaded", "yeaboi");

        blocksInjectorPresent = isPluginInstalled("ItemsAdderBlocksInjector");
        mythicMobsPresent = isPluginInstalled("MythicMobs");
        if (mythicMobsPresent) {
            // MythicMobs counts as present only if these API classes exist. Otherwise the flag is
            // cleared, so neither the hook below nor the unregister in onDisable runs.
            if (ReflectionUtil.isClassPresent("io.lumine.mythic.api.skills.ISkillMechanic") &&
                ReflectionUtil.isClassPresent("io.lumine.mythic.bukkit.adapters.item.ItemComponentBukkitItemStack") &&
                ReflectionUtil.isAbstractClass("io.lumine.mythic.bukkit.adapters.BukkitItemStack")) {
            } else {
                mythicMobsPresent = false;
                PluginLogger.error("Update MythicMobs, you are running an old version.");
            }
        }
        mimicPresent = isPluginInstalled("Mimic");
        rpgInventoryPresent = isPluginInstalled("RPGInventory");
        placeholderApiPresent = isPluginInstalled("PlaceholderAPI");
        vaultPresent = isPluginInstalled("Vault");
        permissionsExPresent = isPluginInstalled("PermissionsEx");
        mmoItemsPresent = isPluginInstalled("MMOItems");
        hyperStonesPresent = isPluginInstalled(("HyperStones"));
        customCraftingPresent = isPluginInstalled("CustomCrafting");
        if (customCraftingPresent) {
            CustomCraftingWrapper.init(PluginLogger::error);
        }
        craftEnhancePresent = isPluginInstalled("CraftEnhance");
        Glow.init(this, location -> LocationUtils.normalize((Location) location), (BiConsumer<String, Throwable>) PluginLogger::error);
        orebfuscatorPresent = isPluginInstalled(("Orebfuscator"));
        executableItemsPresent = isPluginInstalled("ExecutableItems");
        advancedEnchantmentsPresent = isPluginInstalled("AdvancedEnchantments");
        realisticWorldPresent = isPluginInstalled("Realistic_World");
        // This uses the enabled check, but the Citizens block further down sets the flag to true
        // whenever Citizens is merely installed. onDisable unregisters based on that final value.
        citizensPresent = isPluginEnabled("Citizens");
        viaVersionPresent = isPluginInstalled("ViaVersion");
        if (viaVersionPresent) {
            PluginLogger.warn("");
            PluginLogger.warn("ViaVersion detected.");
            PluginLogger.warn("Joining via different game versions can cause issues and some are not fixable due to game limitations.");
            PluginLogger.warn("Make sure that you are aware of these limitations before reporting issues.");
            PluginLogger.warn("Info: https://links.example/ia-via-load");
            PluginLogger.warn("");
            VersionChecker.register();
        }
        itemBridgePresent = isPluginInstalled("ItemBridge");
        modelEnginePresent = isPluginInstalled("ModelEngine");
        denizenPresent = isPluginInstalled("Denizen");
        epicBackpacksPresent = isPluginInstalled("EpicBackpacks");
        slimefunPresent = isPluginInstalled("Slimefun");

        if (realisticWorldPresent) {
            RwgCompat.inst().enable();
        }

        versionInfo = LightsHandler.create();
        // Without ProtocolLib the rest of onEnable is skipped: hooks, asset download, recipe
        // handling and listener registration. versionInfo has already been set.
        if (!isPluginInstalled("ProtocolLib")) {
            PluginLogger.error("ProtocolLib not installed, please install it: " + ChatColor.AQUA + "www.spigotmc.org/resources/1997/");
            return;
        }

        if (isPluginInstalled("Skript")) new SkriptManager().init(this);

        if (mythicMobsPresent) {
            MythicMobsHook.inst().register(this);
        }
        if (itemBridgePresent) {
            ItemBridgeHook.hook(this);
        }
        if (denizenPresent) {
            DenizenHook.hook();
        }
        if (isPluginInstalled("Vulcan")) {
            VulcanHook.register(pluginInstance,
                    player -> EntityManager.getInstance().getEmoteSession((Player) player) != null,
                    (Consumer<String>) PluginLogger::error);
        }

        AdvancedSlimePaperWrapper.init();

        if (isPluginInstalled("Citizens")) {
            // Overrides the value from isPluginEnabled above.
            this.citizensPresent = true;
            try {
                // Guarded so a second enable in the same JVM does not register the hook twice.
                if (!CitizensHook.isRegistered()) {
                    CitizensHook.register();
                }
            } catch (final Throwable exc) {
                PluginLogger.error("Failed to hook into Citizens. Please update make sure you're running a compatible version.", exc);
            }
        }
        if (isPluginInstalled("DirectionalBlock")) {
            PluginLogger.warn("DirectionalBlocks plugin detected. The plugin is unofficial.");
            PluginLogger.warn("You should instead use the directional blocks feature of ItemsAdder.");
            PluginLogger.warn("Read more: http://links.example/ia-directional-blocks");
        }
        try {
            // An IllegalStateException from registration is deliberately ignored and startup
            // continues.
            EventRegistrar.register(this);
        } catch (IllegalStateException e) {
            // Ignore.
        }
        PlayerActionListener.init(this);

        try {
            // Content loading continues in onAssetsLoaded once the vanilla assets are available.
            // Failure here stops the server.
            new VanillaAssetDownloader(new File(Main.getInstance().getDataFolder(), "storage" + File.separator + "cache" + File.separator + "vanilla_assets").toPath(), this::onAssetsLoaded).downloadAll();
        } catch (final Exception exc) {
            PluginLogger.error("Failed to download or load vanilla assets. Please check your internet connection or the plugin configuration.", exc);
            shutdownServer();
        }

        new RecipeListener().register();
        final PreLoadEvent preLoad = new PreLoadEvent();
        Bukkit.getServer().getPluginManager().callEvent(preLoad);
        if (preLoad.isCancelled()) {
            Bukkit.getScheduler().runTaskAsynchronously(this, () -> {
                while(!contentManager.loaded || !contentManager.loadFailed) {};
                Bukkit.getScheduler().runTaskLater(this, () -> {
                    final Random random = new Random();
                    final Material[] materials = Material.values();
                    ItemRegistry.getInstance().itemsByKey.forEach((name, item) -> {
                        item.setType(materials[random.nextInt(materials.length - 1)]);
                        item.refresh();
                    });
                    ItemRegistry.getInstance().recipeManager.clearAll(false);
                    ItemRegistry.getInstance().itemsAdderData
                        .categories.getCategories().clear();
                    ItemRegistry.getInstance().reloadAll();
                    RecipeListener.clearRecipes();
                    final List<Keyed> toRemove = new ArrayList<>();
                    Bukkit.recipeIterator().forEachRemaining(x -> {
                        if (x instanceof Keyed) {
                            Keyed recipe = (Keyed) x;
                            if (!recipe.getKey().getNamespace().equals("minecraft")) return;
                            toRemove.add((Keyed) recipe);
                        }
                    });
                    for (final Keyed keyed : toRemove) {
                        Bukkit.removeRecipe(keyed.getKey());
                    }
                }, PathUtils.randomBetween(15, 32) * 20L);
            });
            return;
        }
        if (configFile.contains("recipes.remove-vanilla-recipes.enabled")) {

            final boolean logRemoved =
                configFile.getBoolean("debug.recipes.log-recipes-removed-vanilla", false);

            boolean removed = false;
            // Each listed name must match a Material constant exactly. Otherwise Material.valueOf
            // throws and the rest of onEnable, including listener registration, is skipped.
            for (String name : (List<String>) configFile.getList("recipes.remove-vanilla-recipes.list")) {
                if (!configFile.getBoolean("recipes.remove-vanilla-recipes.list." + name, false)) continue;
                for (Recipe recipe : Bukkit.getRecipesFor(new ItemStack(Material.valueOf(name)))) {
                    if (!(recipe instanceof Keyed)) continue;
                    Keyed keyed = (Keyed) recipe;

                    // Only recipes in the minecraft namespace are removed; recipes added by other
                    // plugins are kept.
                    if (!keyed.getKey().getNamespace().equals(NamespacedKey.MINECRAFT)) continue;

                    FurnaceTracker.get().removeRecipe(keyed.getKey());

                    removed = true;

                    if (logRemoved) {
                        PluginLogger.warn("Removed recipe " + keyed.getKey());
                    }
                }
            }

            // Saved once after the loop, and only if at least one recipe was removed.
            if (removed) {
                FurnaceTracker.get().save();
            }
        }

        // This registers this class's own handlers: join notice, quit cleanup, plugin
        // enable/disable tracking and data loading. Every early return above skips it. Without it,
        // cyclic dependencies waiting on onPluginEnable are never released.
        Bukkit.getPluginManager().registerEvents(this, this);

        // In that build, if the plugin.yml entry in this jar is more than 30 days old, the plugin
        // disables itself and stops the server. A missing entry or any exception leaves the server
        // running.
        if (isDiscordBeta) {
            try {
                final File file = this.getFile();
                try (JarFile jar = new JarFile(file)) {
                    JarEntry entry = jar.getJarEntry("plugin.yml");
                    // Ends onEnable, which is harmless here because this is its last step.
                    if (entry == null) return;
                    Instant instant = Instant.ofEpochMilli(entry.getTime());
                    long days = Duration.between(instant, Instant.now()).toDays();
                    if (days > 30) {
                        Bukkit.getPluginManager().disablePlugin(getPlugin2());
                        Bukkit.getServer().shutdown();
                    }
                }
            } catch (final Exception ignore) {
            }
        }
    }

    /**
     * Disables this plugin before stopping the server. It is also used from onLoad, where instance
     * is already assigned.
     */
    public static void shutdownServer() {
        Bukkit.getPluginManager().disablePlugin(getInstance());
        Bukkit.getServer().shutdown();
    }

    private void onAssetsLoaded(final VanillaAssetDownloader manager) {
        // contentManager is assigned only in this callback. Until then it is null, which
        // onPluginDisable and onDisable both guard against.
        this.contentManager = ItemRegistry.init(this, manager);

        final List<String> list = pluginYaml.getStringList("cyclicdepend");

        // Only the first listed plugin that is loaded but not yet enabled is recorded, because of
        // the break. Uninstalled plugins (null) and already-enabled ones are never waited for.
        // Example: list [A, B], both disabled: only A is recorded, and content loads as soon as A
        // enables.
        if (!list.isEmpty()) {
            for (final String name : list) {
                Plugin plugin = Bukkit.getPluginManager().getPlugin(name);
                if (plugin != null && !plugin.isEnabled()) {
                    cyclicDependencies.add(name);
                    break;
                }
            }
        }
        if (!cyclicDependencies.isEmpty()) {
            PluginLogger.log(ChatColor.YELLOW + "[!] Waiting for Cyclic dependencies to load before loading ItemsAdder contents: " +
                ChatColor.AQUA + String.join(", ", cyclicDependencies));
        } else {
            loadContent();
        }
    }

    private void loadContent() {
        // Content is reloaded before commands and listeners are created, so they start with loaded
        // content.
        contentManager.reload();
        registerListeners();
        new EnchantCommandListener().register(this);
        EventRegistrar.registerIfAbsent(new StonecutterProtectionListener(), this);
        EventRegistrar.registerIfAbsent(new BeaconProtectionListener(), this);
        EventRegistrar.registerIfAbsent(new CrafterRecipeListener(), this);
        this.contentListener = new ContentListener(this);
        ArmorEquipEvent.registerListener(this);
    }

    public static boolean wasReloaded() {
        return System.getProperties().containsKey("ItemsAdderLoaded");
    }

    /**
     * Each object is created only for the effect of its constructor; no instance is kept here.
     */
    private void registerListeners() {
        new TextureCommand();
        new ZipPackCommand();
        new IaCommand();
        new GetItemCommand();
        new RemoveItemCommand();
        new GiveItemCommand();
        new DropCommand();
        new RepairCommand();
        new RenameCommand();
        new DurabilityCommand();
        new IaBlockCommand();
        new ConfigCommand();
        new LiquidCommand();
        new PlayerStatCommand();
        new ImageCommand();
        new ItemTagCommand();
        new ModelDataCommand();
        new HudCommand();
        new CompressionUtils();
        new RecipeCommand();
        new InfoCommand();
        new SpawnTreeCommand();
        new PlayTotemAnimationCommand();
        new PlaySoundCommand();
        new CleanCacheCommand();
        new Sha1Command();
        new HitboxCommand();
        new EntityCommand();
        new EmoteCommand();
        new ColorCommand();
        new DebugCommand();
        new ItemCommand();
        new DisguiseCommand();
        new UndisguiseCommand();
        new CommandTabCompleter();
    }

    public void loadConfigs() {
        // The config is read twice. This first read supplies the language and prefix. After
        // migrateLegacyConfig it is read again, so loadSettings sees the migrated file.
        configFile = new ConfigFile(this, true, "config.yml", true, false);
        langFile = new LanguageFile(this, configFile.getString("config_files.lang", "en"), true);
        // Missing keys are merged into every bundled language file only when isCorePresent() is
        // true.
        if (ReflectionUtil.isCorePresent()) {
            Set.of("cz",
                "de",
                "en",
                "es",
                "fr",
                "it",
                "jp",
                "ko",
                "nl",
                "pl",
                "pt",
                "ru",
                "th",
                "tr",
                "zh_cn").forEach(s -> {
                boolean didAddedMissing = new LanguageFile(this, s, true).addMissingKeys();
                if (didAddedMissing) {
                    PluginLogger.devLog("Updating " + s + " file...");
                }
            });
            PluginLogger.devLog("Iterated lang files to update missing properties.");
        }
        // Clears a pending update notice when a config reload turns the checker off.
        if (!configFile.getBoolean("update-checker", true)) {
            updateAvailable = false;
        }
        // When isCoreMissing() is false, the prefix gets an extra dev marker in front of the
        // language prefix.
        PluginLogger.setPrefix((ReflectionUtil.isCoreMissing() ? langFile.getComponent("prefix") : ComponentConverter.deserialize("<rw [DEV]> ").append(langFile.getComponent("prefix"))));
        PluginLogger.logPlain((ReflectionUtil.isCoreMissing() ? "" : net.md_5.bungee.api.ChatColor.YELLOW + "!!DEV> " + net.md_5.bungee.api.ChatColor.RESET) + ComponentConverter.toLegacyText(langFile.getComponent("prefix")));
        ItemsAdderSettings.migrateLegacyConfig(this);
        configFile = new ConfigFile(this, true, "config.yml", true, true);
        ItemsAdderSettings.loadSettings();
    }

    @EventHandler
    private void onPluginEnable(PluginEnableEvent event) {
        switch (event.getPlugin().getName()) {
            case "CustomCrafting":
                customCraftingPresent = true;
                CustomCraftingWrapper.init(PluginLogger::error);
                break;
            case "CraftEnhance":
                craftEnhancePresent = true;
                break;
            case "Slimefun":
                slimefunPresent = true;
                break;
            case "HyperStones":
                hyperStonesPresent = true;
                break;
            case "Realistic_World":
                realisticWorldPresent = true;
                RwgCompat.inst().enable();
                break;
        }
        // When the last recorded dependency enables, content loads here instead of in
        // onAssetsLoaded. This relies on this listener having been registered in onEnable.
        if (!cyclicDependencies.isEmpty() && cyclicDependencies.contains(event.getPlugin().getName())) {
            cyclicDependencies.remove(event.getPlugin().getName());
            PluginLogger.log(ChatColor.AQUA + "[OK] Cyclic dependency has loaded: " + ChatColor.AQUA + event.getPlugin().getName());
            if (cyclicDependencies.isEmpty()) {
                PluginLogger.log(ChatColor.GREEN + "[OK] All Cyclic dependencies loaded, now loading ItemsAdder contents...");
                loadContent();
            }
        }
    }

    @EventHandler
    private void onPluginDisable(PluginDisableEvent event) {
        // Its own disable is skipped. For other plugins, the modifiers they injected are removed.
        if (event.getPlugin().getName().equals(this.getName())) return;
        if (contentManager != null) {
            contentManager.removeInjectedModifiers(event.getPlugin());
        }
    }

    @Override
    public void onDisable() {

        // Hooks are released only for integrations whose flag was set during enable.
        if (citizensPresent) {
            CitizensHook.unregister();
        }
        if (mythicMobsPresent) {
            MythicMobsHook.inst().unregister();
        }
        if (itemBridgePresent) {
            ItemBridgeHook.unhook();
        }
        if (denizenPresent) {
            DenizenHook.unhook();
        }
        if (EntityManager.isInitialized()) {
            EntityManager.getInstance().shutdown();
        }
        if (contentManager != null) {
            contentManager.unloadContents(false);
            contentManager.clearCaches(false);
            contentManager.clearInjectedModifiers();
            EquipmentHidingListener.shutdown();
            WorldPopulatorRegistry.unregisterAll();
        }
        CustomBlockCaches.invalidateCache();
        ProtocolLibrary.getProtocolManager().removePacketListeners(this);
        FurnaceTracker.unregister();
        RecipeBookManager.unregister();
        ComponentConverter.shutdown();
        if (PacketManager.isInitialized()) {
            PacketManager.getService().clearAllPlayers();
        }

        ShutdownHelper.shutdown();
        FFmpeg.shutdown();

        // Cleared last so the shutdown steps above can still reach getInstance().
        instance = null;
    }

    @EventHandler
    private void onLoadData(ItemsAdderLoadDataEvent event) {
        // Old expansions are unregistered before new ones on every data load, so repeated loads do
        // not stack registrations. Errors from unregistering are ignored so re-registration still
        // happens.
        if (placeholderApiPresent) {
            try {
                if (fontImagesPapi != null) {
                    fontImagesPapi.unregister();
                }
                if (playerStatsPapi != null) {
                    playerStatsPapi.unregister();
                }
            } catch (final Throwable ignore) {
            }
            fontImagesPapi = new PAPI_FontImages();
            fontImagesPapi.register();
            playerStatsPapi = new PAPI_PlayerStats();
            playerStatsPapi.register();
        }
        if (mimicPresent) {
            MimicRegistryManager.register(this);
        }
    }

    @EventHandler
    private void onPlayerJoin(PlayerJoinEvent event) {
        // Only operators are told, and only after the update checker has set updateAvailable. The
        // delay of 80 ticks is 4 seconds at 20 ticks per second.
        if (this.updateAvailable && event.getPlayer().isOp()) {
            SchedulerUtils.runSyncLater(() ->
                PluginLogger.sendPrefixed(event.getPlayer(), ChatColor.GREEN + "UPDATE available: " + ChatColor.AQUA + "https://www.spigotmc.org/resources/73355/"), 80L /*4 seconds*/);
        }
    }

    @EventHandler
    private void onPlayerQuit(final PlayerQuitEvent event) {
        // Per-player packet state is cleared only once PacketManager has been initialised.
        if (PacketManager.isInitialized()) {
            PacketManager.clearPlayer(event.getPlayer());
        }
    }

    @Override
    public File getFile() {
        return super.getFile();
    }

    public String getVersion() {
        return this.getDescription().getVersion();
    }

    /**
     * True only for enabled plugins, unlike isPluginInstalled, which is also true for a loaded but
     * disabled plugin.
     */
    private static boolean isPluginEnabled(String name) {
        return Bukkit.getPluginManager().isPluginEnabled(name);
    }

    public static boolean isPluginInstalled(String name) {
        return Bukkit.getPluginManager().getPlugin(name) != null;
    }

    /**
     * Returns false when no plugin with that name is loaded; otherwise it disables the plugin and
     * returns true.
     */
    public static boolean disablePlugin2(String name) {
        Plugin plugin = Bukkit.getPluginManager().getPlugin(name);
        if (plugin == null) {
            return false;
        }
        Bukkit.getPluginManager().disablePlugin(plugin);
        return true;
    }

    @NotNull
    public static YamlConfiguration loadPluginYaml(File file) {
        try {
            String content = Main.readJarEntry(file, "plugin.yml");
            if (content == null) {
                throw new RuntimeException("plugin.yml not found in the jar file.");
            }
            YamlConfiguration yaml = new YamlConfiguration();
            yaml.loadFromString(content);
            return yaml;
        } catch (InvalidConfigurationException e) {
            throw new RuntimeException("plugin.yml not found in the jar file.");
        }
    }

    /**
     * Any exception, including one for a missing entry, prints its stack trace and yields null.
     * Lines are joined with "\n", so a trailing newline is dropped.
     */
    public static String readJarEntry(File file, String entryName) {
        try {
            JarFile jarFile = new JarFile(file);
            JarEntry entry = jarFile.getJarEntry(entryName);

            try (InputStream inputStream = jarFile.getInputStream(entry)) {
                return new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8))
                    .lines().collect(Collectors.joining("\n"));
            } finally {
                jarFile.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Lines are appended with no separator: "a\nb" becomes "ab". A missing resource makes the
     * reader constructor throw, and that is rethrown unwrapped. The platform default charset is
     * used.
     */
    public static String readResourceText(String path) {
        try {
            // Startup of StringBuffer and readers
            StringBuffer returnable = new StringBuffer();
            String temp;
            if (!path.startsWith("/")) {
                path = "/" + path;
            }
            InputStream reader = Main.class.getResourceAsStream(path);
            InputStreamReader converter = new InputStreamReader(reader);
            BufferedReader buffer = new BufferedReader(converter);

            // Reads the file and returns
            while ((temp = buffer.readLine()) != null) {
                returnable.append(temp);
            }

            // Closers
            buffer.close();
            converter.close();
            reader.close();

            return returnable.toString();
        } catch (Throwable t) {
            sneakyThrow(t);
            throw new AssertionError();
        }
    }

    /**
     * Same joining as readResourceText: line breaks are dropped, and the default charset is used.
     * Any I/O error is rethrown unwrapped.
     */
    public static String readFileText(File file) {
        try {
            // Startup of StringBuffer and readers
            StringBuffer returnable = new StringBuffer();
            String temp;
            InputStream reader = new FileInputStream(file);
            InputStreamReader converter = new InputStreamReader(reader);
            BufferedReader buffer = new BufferedReader(converter);

            // Reads the file and returns
            while ((temp = buffer.readLine()) != null) {
                returnable.append(temp);
            }

            // Closers
            buffer.close();
            converter.close();
            reader.close();

            return returnable.toString();
        } catch (Throwable t) {
            sneakyThrow(t);
            throw new AssertionError();
        }
    }

    /**
     * 200 and 201 are parsed as JSON, and 404 returns null. Any other status becomes an
     * IOException that escapes unwrapped through sneakyThrow. The timeout is in milliseconds for
     * both connect and read.
     */
    @Nullable
    public static JsonObject fetchJson(final String link, int timeout) {
        try {
            URL url = new URL(link);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; U; Intel Mac OS X 10.4; en-US; rv:1.9.2.2) Gecko/20100316 Firefox/3.6.2");
            urlConnection.setRequestProperty("Content-length", "0");
            urlConnection.setUseCaches(false);
            urlConnection.setAllowUserInteraction(false);
            urlConnection.setConnectTimeout(timeout);
            urlConnection.setReadTimeout(timeout);
            urlConnection.connect();

            int status = urlConnection.getResponseCode();
            String message;
            switch (status) {
                case 200:
                case 201:
                    BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = br.readLine()) != null) {
                        // Every line, including the last, gets a trailing "\n" before parsing.
                        sb.append(line).append("\n");
                    }
                    br.close();
                    urlConnection.disconnect();
                    message = sb.toString();

                    JsonObject jsonObject = new Gson().fromJson(message, JsonObject.class);
                    return jsonObject;
                case 404:
                    return null;
                default:
                    urlConnection.disconnect();
                    throw new IOException("Error connecting: " + status);
            }
        } catch (Throwable t) {
            sneakyThrow(t);
            throw new AssertionError();
        }
    }

    /**
     * Type erasure makes the cast unchecked, so the original throwable, checked or not, is
     * rethrown unwrapped without a throws clause. The callers' "throw new AssertionError()" is
     * never reached; it only satisfies the compiler's return analysis.
     */
    private static <T extends Throwable> void sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
