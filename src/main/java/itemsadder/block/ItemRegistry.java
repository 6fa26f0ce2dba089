package itemsadder.block;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dev.lone.itemsadder.Core.OtherPlugins.mmoitems.MmoItemsHook;
import dev.lone.itemsadder.Main;
import dev.lone.itemsadder.api.Events.ItemsAdderFirstLoadEvent;
import dev.lone.itemsadder.api.Events.ItemsAdderLoadDataEvent;
import dev.lone.itemsadder.api.Events.ItemsAdderPackCompressedEvent;
import dev.lone.itemsadder.api.ItemsAdder;
import dev.lone.itemsadder.resourcepack.IdCacheManager;
import dev.lone.itemsadder.resourcepack.ResourcePackBuilder;
import dev.lone.itemsadder.resourcepack.ResourcePackBuilder2;
import dev.lone.itemsadder.resourcepack.ResourcePackManager;
import dev.lone.itemsadder.resourcepack.ResourcePackStatus;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.nio.file.FileVisitOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.stream.Stream;

import lombok.Generated;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Chunk;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.Nullable;

public class ItemRegistry {

    @Deprecated
    public static Gson gson;
    static ItemRegistry instance;

    final Plugin plugin;
    public static final String dataFolder;
    public static final String storageFolder;
    public static final String generatedZipName = "generated.zip";
    public static final String generatedZipPath;
    public static final String contentsFolder;
    public static final String vanillaResourcePackFolder;
    public static final String dataResourcePackFolder;
    public static final String assetsFolder;
    public static final String itemsPacksFolder;
    /** Scripts are read from scriptsRoot/<namespace>/<path>. */
    public static final File scriptsRoot;
    public static final String manuallyHandledMarker = "__manually_handled";
    public static final char tildeChar = '~';
    public volatile boolean loaded;
    public volatile boolean loadFailed;
    public volatile boolean loadFinished;
    public List packDirs;
    public List packFolders;
    public List resourcePackRoots;
    public boolean legacyPackPresent;
    public static final BossBar loadingBossBar;
    public ScriptCompiler eventBus;
    public VanillaAssetDownloader settings;
    /** True when an item of the last pack build uses 1.21.4+ item definitions (graphics). */
    public boolean modernItemModels;
    public LinkedHashMap<String, CustomItem> itemsByKey;
    public LinkedHashMap<String, CustomItem> itemsByNamespace;
    public LinkedHashMap<String, CustomItem> itemsByShortId;
    public LinkedHashMap<String, CustomItem> variantsByKey;
    public LinkedHashMap<String, CustomItem> variantsByShortId;
    public LinkedHashMap armorColorsByMaterial;
    public LinkedHashMap furnitureByKey;
    public HashMap legacyArmorByRgb;
    public HashMap legacyArmorById;
    public HashMap blockStateMap;
    public HashMap itemsByMaterial;
    public HashMap materialSubMap;
    public HashMap namespaceMap;
    public HashMap typeMap;
    public HashMap extraMap;
    public final LinkedHashSet customBlocks;
    /** Leaves blocks of the loaded tree populators. */
    public final HashSet<PlacedCustomBlock> treeLeaves = new HashSet<>();
    public LinkedHashMap pendingItems;
    public LinkedHashMap pendingVariants;
    public final Map registeredKeys;
    public final HashSet blockedKeys;
    public List tradeItems;
    Map equipmentsByKey;
    List equipmentList;
    public HashMap<String, LiquidType> hudMap;
    public HashMap guiMap;
    public HashMap furnitureMap;
    public HashMap injectedModifiers;
    public List globalModifiers;
    private ItemConfigSyncListener resourceLoader;
    private final Cache fileCache;
    public FontImages packGenerator;
    public HudLoader hudManager;
    public CustomListener packServer;
    public StatTriggerManager entityManager;
    public WorldRegionCache chunkManager;
    public LootManager lootManager;
    public ItemEventListener itemEventListener;
    public ResourcePackManager resourcePackManager;
    public BookInteractionListener bookListener;
    public BowListener bowListener;
    public FishingListener fishingListener;
    public ConsumeListener consumeListener;
    public ItemEventListener2 itemEventListener2;
    public ArmorEquipListener armorEquipListener;
    public ProjectileItemHandler projectileItemHandler;
    public FurnitureInteractionListener furnitureInteractionListener;
    public FurnitureInteractHandler furnitureInteractHandler;
    public PlayerFilter playerFilter;
    public FurnitureListener furnitureListener;
    public GunListener gunListener;
    public MiscListener miscListener;
    public SummonerInteractListener summonerInteractListener;
    public ExtraListener extraListener;
    public JukeboxDiscListener jukeboxDiscListener;
    public ItemUseListener itemUseListener;
    public ItemStateListener itemStateListener;
    public FurnaceFuelListener furnaceFuelListener;
    public HelmetVehicleListener helmetVehicleListener;
    public LiquidBlockListener liquidBlockListener;
    public LiquidItemListener liquidItemListener;
    public SaplingListener saplingListener;
    public CustomBlockListener customBlockListener;
    public EnchantmentFilterListener enchantmentFilterListener;
    public AnvilSharpnessListener anvilSharpnessListener;
    public BukkitRecipeUtils recipeManager;
    @Nullable public CraftingRecipes recipeHandler1;
    @Nullable public CookingRecipeManager recipeHandler2;
    @Nullable public SmithingRecipeRegistry recipeHandler3;
    @Nullable public AnvilRecipeManager recipeHandler4;
    public AnvilRepairCostListener anvilRepairListener;
    public GrindstoneListener grindstoneListener;
    public ProjectileListener projectileListener;
    public final HashMap itemCache;
    public final EquipmentTracker equipmentTracker = new EquipmentTracker();
    public final TranslationDictionary dictionary;
    public final MinecraftLangOverwrites minecraftLangOverwrites;
    public ItemsAdderData itemsAdderData;
    public FontImageBook  fontImageBook;
    public FontImageChatHandler fontImageChatHandler;

    public boolean itemsLoaded;

    private ItemRegistry(Plugin plugin, VanillaAssetDownloader settings) {
        this.dictionary = new TranslationDictionary();
        this.minecraftLangOverwrites = new MinecraftLangOverwrites();
        ItemRegistry.instance = this;
        this.packDirs = new ArrayList();
        this.packFolders = new ArrayList();
        this.resourcePackRoots = new ArrayList();
        this.itemsByKey = new LinkedHashMap<>();
        this.itemsByNamespace = new LinkedHashMap<>();
        this.itemsByShortId = new LinkedHashMap<>();
        this.variantsByKey = new LinkedHashMap<>();
        this.variantsByShortId = new LinkedHashMap<>();
        this.armorColorsByMaterial = new LinkedHashMap();
        this.furnitureByKey = new LinkedHashMap();
        this.legacyArmorByRgb = new HashMap();
        this.legacyArmorById = new HashMap();
        this.blockStateMap = new HashMap();
        this.itemsByMaterial = new HashMap();
        this.materialSubMap = new HashMap();
        this.namespaceMap = new HashMap();
        this.typeMap = new HashMap();
        this.extraMap = new HashMap();
        this.customBlocks = new LinkedHashSet();
        this.pendingItems = new LinkedHashMap();
        this.pendingVariants = new LinkedHashMap();
        this.registeredKeys = new HashMap();
        this.blockedKeys = new HashSet();
        this.tradeItems = new ArrayList();
        this.equipmentsByKey = new HashMap();
        this.equipmentList = new ArrayList();
        this.hudMap = new HashMap<>();
        this.guiMap = new HashMap();
        this.furnitureMap = new HashMap();
        this.injectedModifiers = new HashMap();
        this.globalModifiers = new ArrayList();
        this.itemCache = new HashMap();
        this.plugin = plugin;
        this.settings = settings;
        this.fileCache = CacheBuilder.newBuilder().expireAfterWrite(10L, TimeUnit.MINUTES).build();
        if (!ItemsAdderSettings.compressJsonFiles) {
            ItemRegistry.gson = (new GsonBuilder()).disableHtmlEscaping().setPrettyPrinting().create();
        } else {
            ItemRegistry.gson = (new GsonBuilder()).disableHtmlEscaping().create();
        }

        PacketListenerSetup.init();
        new DurabilityListener();
        SchedulerUtils.runTimerConsumer(new ReloadTask(this), 54000L, 54000L);
        (new ShutdownHelper()).register();
        this.eventBus = new ScriptCompiler();
    }

    public void reload() {
        load(() -> this.resourcePackManager.hostStrategy.hostPack(null, Bukkit.getConsoleSender()), false, false);
    }

    public static ItemRegistry getInstance() {
        return instance;
    }

    public static ItemRegistry init(Plugin plugin, VanillaAssetDownloader settings) {
        if (ItemRegistry.instance != null) {
            plugin.getLogger().severe("Core already initialized. Use the Core.inst() method instead of Core.inst(plugin).");
            return ItemRegistry.instance;
        } else {
            ItemRegistry.instance = new ItemRegistry(plugin, settings);
            return ItemRegistry.instance;
        }
    }

    public static boolean isTradeMachine(Block block) {
        RegionCache regionCache = getInstance().getRegionCache(block);
        if (!regionCache.isCustomBlock(block)) {
            return false;
        } else {
            CustomBlock2 customBlock = (CustomBlock2)getInstance().getItem(regionCache.getCustomBlockId(block));
            return customBlock == null ? false : customBlock.behaviours.hasBehaviour("block_trade_machine");
        }
    }

    public static File getOutputFolder() {
        return new File(Main.getInstance().getDataFolder(), "output");
    }

    public static boolean isValidNamespace(@Nullable String namespace, ConfigFile configFile) {
        if (namespace == null) {
            PluginLogger.error("Missing namespace in file: " + configFile.getFileName());
            return false;
        } else {
            List invalid = ResourcePackBuilder.findInvalidChars(namespace);
            if (invalid != null) {
                PluginLogger.error("Invalid namespace characters: '" + PathUtils.join(invalid) + "'");
                PluginLogger.error("Do not use special or UPPERCASE characters. File: " + configFile.getFileName());
                ResourcePackBuilder.logAllowedCharacters();
                return false;
            } else {
                return true;
            }
        }
    }

    public boolean isLoaded() {
        return this.loaded;
    }

    public boolean isLoadFinished() {
        return this.loadFinished;
    }

    public static Material getBarrierMaterial() {
        return Material.BARRIER;
    }

    public Collection<ConfigFile> getItemValues() {
        return this.fileCache.asMap().values();
    }

    public Map getItemMap() {
        return this.fileCache.asMap();
    }

    public void reloadAll() {
        this.unloadContents(true);
    }

    public void unloadContents(boolean reloading) {
        SchedulerUtils.cancelTasksOf(this.getClass());
        for (CaveWorldPopulator worldPopulator : (List<CaveWorldPopulator>) CaveWorldPopulator.worldPopulators) {
            worldPopulator.clearFeatures();
        }

        EventRegistrar.unregisterAll();
        if (this.resourcePackManager != null) {
            this.resourcePackManager.shutdown();
        }

        if (this.chunkManager != null) {
            this.chunkManager.saveAll(reloading);
        }

        if (this.packServer != null) {
            this.packServer.setEnabled(reloading);
        }

        if (this.entityManager != null) {
            this.entityManager.stopTimers();
        }

        ListenerModule.unregisterListener(this.itemEventListener);
        ListenerModule.unregisterListener(this.armorEquipListener);
        ListenerModule.unregisterListener(this.itemEventListener2);
        ListenerModule.unregisterListener(this.consumeListener);
        ListenerModule.unregisterListener(this.bowListener);
        ListenerModule.unregisterListener(this.bookListener);
        ListenerModule.unregisterListener(this.fishingListener);
        ListenerModule.unregisterListener(this.projectileItemHandler);
        ListenerModule.unregisterListener(this.playerFilter);
        ListenerModule.unregisterListener(this.itemUseListener);
        ListenerModule.unregisterListener(this.gunListener);
        ListenerModule.unregisterListener(this.miscListener);
        ListenerModule.unregisterListener(this.summonerInteractListener);
        ListenerModule.unregisterListener(this.extraListener);
        ListenerModule.unregisterListener(this.jukeboxDiscListener);
        ListenerModule.unregisterListener(this.helmetVehicleListener);
        ListenerModule.unregisterListener(this.furnitureInteractionListener);
        ListenerModule.unregisterListener(this.furnitureInteractHandler);
        ListenerModule.unregisterListener(this.furnitureListener);
        ListenerModule.unregisterListener(this.itemStateListener);
        ListenerModule.unregisterListener(this.furnaceFuelListener);
        ListenerModule.unregisterListener(this.liquidBlockListener);
        ListenerModule.unregisterListener(this.liquidItemListener);
        ListenerModule.unregisterListener(this.saplingListener);
        if (this.customBlockListener != null) {
            this.customBlockListener.unregister();
        }

        ListenerModule.unregisterListener(this.enchantmentFilterListener);
        ListenerModule.unregisterListener(this.anvilSharpnessListener);
        ListenerModule.unregisterListener(this.recipeHandler1);
        ListenerModule.unregisterListener(this.recipeHandler2);
        ListenerModule.unregisterListener(this.recipeHandler3);
        ListenerModule.unregisterListener(this.recipeHandler4);
        if (this.packServer instanceof ListenerModule) {
            ListenerModule.unregisterListener((ListenerModule)this.packServer);
        }

        ListenerModule.unregisterListener(this.entityManager);
        if (this.lootManager != null) {
            ListenerModule.unregisterListener(this.lootManager.listener);
        }

        ListenerModule.unregisterListener(this.fontImageChatHandler);
        TridentHandler.unregister();
    }

    public void clearCaches(boolean reloading) {
        Config.equipmentTriggered = false;
        ScriptLoader.clearScripts();
        EquipmentHidingListener.getInstance().removeAllPlayers();
        this.itemsByKey.clear();
        this.itemsByShortId.clear();
        this.itemsByNamespace.clear();
        this.variantsByKey.clear();
        this.variantsByShortId.clear();
        this.armorColorsByMaterial.clear();
        this.furnitureByKey.clear();
        this.legacyArmorByRgb.clear();
        this.legacyArmorById.clear();
        this.blockStateMap.clear();
        this.itemsByMaterial.clear();
        this.materialSubMap.clear();
        this.namespaceMap.clear();
        this.typeMap.clear();
        this.extraMap.clear();
        this.registeredKeys.clear();
        this.equipmentsByKey.clear();
        this.equipmentList.clear();
        this.registeredKeys.clear();
        if (this.packGenerator != null) {
            this.packGenerator.reload();
        }

        this.customBlocks.clear();
        this.pendingItems.clear();
        this.blockedKeys.clear();
        this.tradeItems.clear();
        this.hudMap.clear();
        this.guiMap.clear();
        this.furnitureMap.clear();
        if (this.recipeManager != null) {
            this.recipeManager.clearAll(reloading);
        }

        if (EntityManager.isInitialized()) {
            EntityManager.getInstance().clearEntities();
        }

        InstrumentUtils.invalidateCache();
        MiningManager.getInstance().unregister();
    }

    public boolean hasInjectedModifiers() {
        return this.injectedModifiers != null && this.injectedModifiers.size() > 0;
    }

    public void clearInjectedModifiers() {
        this.globalModifiers.clear();
        this.injectedModifiers.clear();
    }

    public void removeInjectedModifiers(Plugin plugin) {
        this.injectedModifiers.forEach((BiConsumer<String, List>) (key, modifiers) -> modifiers.removeIf((Predicate<ItemsAdder.Advanced.InjectedItemModifier>) modifier -> plugin.getName().equals(modifier.owner)));
        this.globalModifiers.removeIf((Predicate<ItemsAdder.Advanced.InjectedItemModifier>) modifier -> plugin.getName().equals(modifier.owner));
    }

    public void load(@Nullable Runnable onComplete, boolean skipRecipes, boolean isReload) {
        loadingBossBar.setTitle("Cleaning up...");
        this.clearCaches(isReload);
        if (ItemsAdderSettings.ffmpegEnabled) {
            try {
                File dir = new File(this.plugin.getDataFolder(), "storage" + File.separator + "cache" + File.separator + "ffmpeg");
                FFmpeg.init(dir);
            } catch (Throwable e) {
                PluginLogger.warn("Error while initializing FFMPEG library: " + e.getMessage());
            }
        } else {
            FFmpeg.initDisabled();
        }

        this.resourceLoader = new ItemConfigSyncListener();
        loadingBossBar.setTitle("Refreshing contents...");
        this.refreshPackFolders(false);
        IdCacheManager.getInstance().init();
        loadingBossBar.setTitle("Initializing...");
        if (this.chunkManager == null) {
            this.chunkManager = new WorldRegionCache(this.plugin);
        }

        this.resourcePackManager = new ResourcePackManager(this.plugin);
        this.itemEventListener = new ItemEventListener(this.plugin, this);
        this.armorEquipListener = new ArmorEquipListener(this.plugin, this);
        this.itemEventListener2 = new ItemEventListener2(this.plugin, this);
        this.consumeListener = new ConsumeListener(this.plugin, this);
        this.bowListener = new BowListener(this.plugin, this);
        this.bookListener = new BookInteractionListener(this);
        this.fishingListener = new FishingListener(this.plugin, this);
        this.projectileItemHandler = new ProjectileItemHandler(this.plugin, this);
        this.playerFilter = new PlayerFilter();
        this.itemUseListener = new ItemUseListener(this.plugin, this);
        this.gunListener = new GunListener(this.plugin, this);
        this.miscListener = new MiscListener(this.plugin, this);
        this.summonerInteractListener = new SummonerInteractListener(this.plugin);
        this.extraListener = new ExtraListener(this.plugin, this);
        this.jukeboxDiscListener = new JukeboxDiscListener(this.plugin);
        this.helmetVehicleListener = new HelmetVehicleListener(this.plugin, this);
        this.furnitureInteractionListener = new FurnitureInteractionListener(this.plugin);
        this.furnitureInteractHandler = new FurnitureInteractHandler(this.plugin);
        this.furnitureListener = new FurnitureListener(this.plugin);
        this.itemStateListener = new ItemStateListener(this.plugin, this);
        this.furnaceFuelListener = new FurnaceFuelListener(this.plugin, this);
        this.saplingListener = new SaplingListener(this.plugin, this);
        this.customBlockListener = CustomBlockListener.create();
        this.enchantmentFilterListener = new EnchantmentFilterListener(this.plugin, this);
        this.anvilSharpnessListener = new AnvilSharpnessListener(this.plugin, this);
        this.recipeManager = new BukkitRecipeUtils();
        if (ItemsAdderSettings.craftingRecipesEnabled) {
            this.recipeHandler1 = new CraftingRecipes(this.plugin, this);
        }

        if (ItemsAdderSettings.cookingRecipesEnabled) {
            this.recipeHandler2 = new CookingRecipeManager(this.plugin, this);
        }

        if (ItemsAdderSettings.smithingRecipesEnabled) {
            this.recipeHandler3 = new SmithingRecipeRegistry(this.plugin, this);
        }

        if (ItemsAdderSettings.anvilRecipesEnabled) {
            this.recipeHandler4 = new AnvilRecipeManager(this.plugin);
        }

        FurnaceTracker.init();
        if (this.anvilRepairListener == null) {
            this.anvilRepairListener = new AnvilRepairCostListener(this.plugin);
        }

        if (this.grindstoneListener == null) {
            this.grindstoneListener = new GrindstoneListener(this.plugin);
        }

        this.projectileListener = new ProjectileListener(this.plugin);
        if (ItemsAdderSettings.playerStatsUsePlayerDat) {
            this.packServer = new PlayerStatsStorage(this.plugin, this);
        } else {
            this.packServer = new PlayerStatsManager(this.plugin, this);
        }

        this.packGenerator = new FontImages(this.plugin, this);
        this.hudManager = new HudLoader(this.plugin, this);
        if (this.entityManager == null) {
            this.entityManager = new StatTriggerManager(this.plugin, this);
        }

        this.lootManager = new LootManager(this.plugin, this);
        ScoreboardPacketManager.setRegistered(ItemsAdderSettings.hideScoreboardNumbers);
        MerchantTradeListener2.setEnabled(ItemsAdderSettings.fixTradeGuisItemsAdderMachines);
        if (!this.settings.isComplete()) {
            PluginLogger.warn("Vanilla assets are not downloaded yet. Please wait until download ends.");
        } else {
            this.loadFinished = false;
            SchedulerUtils.runAsync(() -> {
                try {
                    this.loadContents(() -> {
                        TridentHandler.setEnabled(this.hasTrident());
                        if (onComplete != null) {
                            onComplete.run();
                        }

                    }, skipRecipes, isReload);
                } catch (Throwable e) {
                    PluginLogger.error("Error loading the plugin, something is not configured right or an exception occurred.", e);
                    this.loadFinished = true;
                    CompressionUtils.reloading = false;
                }

            });
        }
    }

    public static void runSync(Runnable runnable) {
        if (ItemsAdderSettings.forceSyncLoading) {
            runnable.run();
        } else {
            SchedulerUtils.runSync(runnable);
        }

    }

    private void loadContents(@Nullable Runnable onComplete, boolean skipRecipes, boolean isReload) {
        this.loaded = false;
        Stopwatch stopwatch = new Stopwatch();
        Profiler profiler = new Profiler();
        loadingBossBar.setTitle("Extracting internal files...");
        profiler.beginSection("extract-internal-files");
        if (ItemsAdderSettings.extractInternalUtilityAssets) {
            ResourcePackBuilder2.extractDefaultFiles();
        }

        loadingBossBar.setTitle("Loading content...");
        if (ItemsAdderSettings.logFilesLoading) {
            PluginLogger.log(ChatColor.AQUA + "[Content] Loading content...");
        }

        profiler.beginSection("contents-cache");
        this.refreshPackFolders(true);
        loadingBossBar.setTitle("Finding files...");
        profiler.beginSection("find-files");
        if (ItemsAdderSettings.logFilesLoading) {
            PluginLogger.log(ChatColor.AQUA + "[Content] Loading YML files...");
        }

        this.findConfigFiles(isReload);
        profiler.beginSection("compiling-scripts");
        loadingBossBar.setTitle("Compiling Scripts...");
        ScriptLoader.loadScripts(isReload);

        profiler.beginSection("font-images");
        loadingBossBar.setTitle("Font images...");
        this.packGenerator.loadFontImages();
        if (Main.configFile.getBoolean("huds.enabled")) {
            loadingBossBar.setTitle("HUDs...");
            profiler.beginSection("huds");
            this.hudManager.loadHuds();
        } else {
            this.hudManager.setEnabled(false);
        }
        profiler.beginSection("langs");
        loadingBossBar.setTitle("Languages...");
        this.minecraftLangOverwrites.clear();
        loadingBossBar.setTitle("Loading dictionaries...");

        for (ConfigFile conf : (Collection<ConfigFile>) this.getItemValues()) {
            this.loadDictionary(conf);
            this.loadMinecraftLangOverwrite(conf);
        }

        ItemLoader2 itemLoader = new ItemLoader2(this);
        profiler.beginSection("convert-legacy-configs");
        LegacyItemConverter.convertItemFiles();
        loadingBossBar.setTitle("Legacy Armors...");
        profiler.beginSection("armors-legacy");

        for (ConfigFile conf : (Collection<ConfigFile>) this.getItemValues()) {
            if (conf.hasKey("armors_rendering") || conf.hasKey("legacy_armor_renderings")) {
                boolean saveConfig = false;
                String namespace = conf.getString("info.namespace", (String)null);
                ConfigurationSection section = conf.getSection("armors_rendering", "legacy_armor_renderings");

                for (String id : section.getKeys(false)) {
                    String colorString = section.getString(id + ".color", (String)null);
                    Color color = PathUtils.parseColor(colorString);
                    if (color == null) {
                        PluginLogger.error(ChatColor.RED + "'color' property missing for legacy_armor_rendering '" + id + "'. File: " + conf.getFileName());
                    } else {
                        int rgb = color.asRGB();
                        if (this.legacyArmorByRgb.containsKey(rgb)) {
                            PluginLogger.warn(ChatColor.YELLOW + "legacy_armor_rendering '" + id + "' is using the same color as another render '" + ((ColoredItem)this.legacyArmorByRgb.get(rgb)).getNamespacedID() + "'. Trying to generate a new similar color...");
                            Integer newRgb = ArmorAtlasGenerator.findFreeRgb(rgb, this.legacyArmorByRgb);
                            if (newRgb == null) {
                                PluginLogger.error(ChatColor.RED + "Failed to find a proper color for legacy_armor_rendering '" + id + "'. Decide another color. File: " + conf.getFileName());
                            } else {
                                PluginLogger.error(ChatColor.GREEN + "Fixed color for armors_render '" + id + "'. ");
                                rgb = newRgb;
                                color = PathUtils.colorFromRgb(rgb);
                                if (conf.hasKey("legacy_armor_rendering." + id)) {
                                    conf.set("legacy_armor_rendering." + id + ".color", PathUtils.toHex(rgb, true));
                                } else if (conf.hasKey("armors_rendering." + id)) {
                                    conf.set("armors_rendering." + id + ".color", PathUtils.toHex(rgb, true));
                                }

                                saveConfig = true;
                            }
                        }

                        ColoredItem customArmor = new ColoredItem(conf, namespace, id, color, section.getString(id + ".layer_1", (String)null), section.getString(id + ".layer_2", (String)null), section.getString(id + ".emissive_1", (String)null), section.getString(id + ".emissive_2", (String)null), section.getBoolean(id + ".use_color", false), section.getInt(id + ".animation.speed", 24), section.getBoolean(id + ".animation.interpolation", false), section.getInt(id + ".emissive_type", 1));
                        this.legacyArmorByRgb.put(rgb, customArmor);
                        this.legacyArmorById.put(customArmor.getNamespacedID(), customArmor);
                        if (ItemsAdderSettings.logArmorsLoading) {
                            PluginLogger.log(ChatColor.AQUA + "[Items] Registered legacy_armor_rendering '" + id + "', color " + customArmor.color);
                        }
                    }
                }

                if (saveConfig) {
                    conf.save();
                    conf.reload();
                }
            }
        }
        loadingBossBar.setTitle("Equipments...");
        profiler.beginSection("equipments");

        for (ConfigFile conf : (Collection<ConfigFile>) this.getItemValues()) {
            if (conf.hasKey("equipments")) {
                String namespace = conf.getString("info.namespace", (String)null);
                if (namespace != null) {
                    ConfigurationSection section = conf.getSection("equipments");
                    assert section != null;

                    for (String id : section.getKeys(false)) {
                        String renderer = section.getString(id + ".renderer", "armor");
                        if (!renderer.equals("armor")) {
                            PluginLogger.warn("For now only 'armor' renderer is supported for equipments. More will be implemented in the future. Skipping equipment '" + id + "'. File: " + conf.getFileName());
                        } else {
                            NamespacedKey key = new NamespacedKey(namespace, id);
                            String layer1 = section.getString(id + ".layer_1");
                            layer1 = ConfigFile.requireValue(layer1, false, () -> {
                                PluginLogger.error("Missing 'layer_1' property for equipment '" + id + "'. File: " + conf.getFileName());
                            });
                            if (layer1 != null) {
                                String layer2 = section.getString(id + ".layer_2");
                                layer2 = ConfigFile.requireValue(layer2, false, () -> {
                                    PluginLogger.error("Missing 'layer_2' property for equipment '" + id + "'. File: " + conf.getFileName());
                                });
                                if (layer2 != null) {
                                    File layer1File = findResourceFile(getTexturePath(namespace, layer1));
                                    if (layer1File == null) {
                                        PluginLogger.error("Can't find layer_1 '" + layer1 + "' texture file for equipment '" + id + "'. File: " + conf.getFileName());
                                    } else {
                                        File layer2File = findResourceFile(getTexturePath(namespace, layer2));
                                        if (layer2File == null) {
                                            PluginLogger.error("Can't find layer_2 '" + layer2 + "' texture file for equipment '" + id + "'. File: " + conf.getFileName());
                                        } else {
                                            if (!layer1.contains(":")) {
                                                layer1 = namespace + ":" + layer1;
                                            }

                                            if (!layer2.contains(":")) {
                                                layer2 = namespace + ":" + layer2;
                                            }

                                            EquipmentEntry entry = new EquipmentEntry(key, layer1, layer2);
                                            this.equipmentsByKey.put(key, entry);
                                            PluginLogger.log(ChatColor.AQUA + "[Items] Registered equipment '" + id + "' with layers: " + layer1 + ", " + layer2 + ". File: " + conf.getFileName());
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        loadingBossBar.setTitle("Items...");
        profiler.beginSection("items");

        try {
            itemLoader.loadItems();
            this.itemsLoaded = false;
            Iterator entryIterator = this.itemsByKey.entrySet().iterator();

            while(entryIterator.hasNext()) {
                Map.Entry entry = (Map.Entry)entryIterator.next();
                if (((CustomItem)entry.getValue()).isLoaded()) {
                    this.itemsLoaded = true;
                    break;
                }
            }
        } catch (Exception e) {
            PluginLogger.error("");
            this.loadFailed = true;
            PluginLogger.error("ITEMS LOADING INTERRUPTED!");
            PluginLogger.error("Something unexpected happened while loading items.");
            PluginLogger.error("Remove configurations until you find out the cause of the issue.");
            PluginLogger.error("Please report this issue on GitHub.", e);
            PluginLogger.error("");
        }

        loadingBossBar.setTitle("Sounds...");
        profiler.beginSection("sounds");
        SoundLoader.loadSounds();
        this.itemEventListener.updateCooldowns();
        if (ItemsAdderSettings.customEntitiesEnabled) {
            profiler.beginSection("entities");
            if (ItemsAdderSettings.expertDelayPackets) {
                PluginLogger.warn("Custom entities 'delay_packets' is enabled. This helps client/server performance but might cause stuttering animations. More info: https://docs.example/ia-delaypackets");
            }

            new EntityLoader().loadEntities(this);
            loadingBossBar.setTitle("Entities Populators...");
            profiler.beginSection("entities_populators");
            EntityPopulatorLoader.loadEntityPopulators();
        }

        if (!this.hudMap.isEmpty()) {
            ListenerModule.unregisterListener(this.liquidBlockListener);
            ListenerModule.unregisterListener(this.liquidItemListener);
            if (ItemsAdderSettings.liquidsEnabled) {
                this.liquidBlockListener = new LiquidBlockListener(this.plugin, this);
                this.liquidItemListener = new LiquidItemListener(this.plugin, this);
            }
        }

        this.loaded = true;
        runSync(() -> {
            RecipeLoader recipeLoader = null;
            if (!skipRecipes) {
                loadingBossBar.setTitle("Recipes...");
                profiler.beginSection("recipes");
                recipeLoader = new RecipeLoader();
                recipeLoader.loadRecipes(this, this.getItemMap(), this.recipeHandler4);
                RecipeBookManager.reload();
            }

            loadingBossBar.setTitle("Various...");
            profiler.beginSection("various");
            WorldPopulatorRegistry.reload();
            itemLoader.linkItems();
            if (ItemsAdderSettings.customEntityEmotes) {
                profiler.beginSection("emotes");
                EntityManager.getInstance().loadAdvancedPlayerAnimations();
                EntityManager.getInstance().loadPlayerAnimations();
                EntityManager.getInstance().loadAnimationNames();

                for (ConfigFile conf : (Collection<ConfigFile>) this.getItemValues()) {
                    EntityManager.getInstance().loadEmotes(conf);
                }

                EntityManager.getInstance().resetAnimations();
            }

            profiler.beginSection("stats");
            PluginLogger.log(ChatColor.GREEN + "[Content] Loaded " + ChatColor.AQUA + this.itemsByKey.size() + ChatColor.GREEN + " items");
            IdCacheManager.getInstance().logUsageStats();
            profiler.beginSection("cache");
            IdCacheManager.getInstance().saveAll();
            if (Main.configFile.getBoolean("huds.enabled") && this.hudManager.huds.size() > 0) {
                profiler.beginSection("huds");
                this.entityManager.init();
            }

            profiler.beginSection("loots");
            this.lootManager.loadLoots(this.getItemValues());
            this.itemsAdderData = new ItemsAdderData(this.plugin, this);
            RecipeLoader finalRecipeLoader = recipeLoader;
            SchedulerUtils.runAsync(() -> {
                if (!skipRecipes) {
                    profiler.beginSection("recipes-2");
                    finalRecipeLoader.registerRecipes(this.recipeHandler1, this.recipeHandler2, this.recipeHandler3);
                }

                this.itemsAdderData.categories.refreshItemEntries();
                SchedulerUtils.runAsync(() -> {
                    EventRegistrar.callEvent(new ItemsAdderFirstLoadEvent());
                    EventRegistrar.callEvent(new ItemsAdderLoadDataEvent(isReload));
                });
            });
            profiler.beginSection("chat-packet-handler");
            profiler.beginSection("font-images-book");
            this.fontImageBook = new FontImageBook();
            profiler.beginSection("chat-packets-replace-handlers");
            this.fontImageChatHandler = new FontImageChatHandler(this.plugin, this);
            profiler.stopCurrent();
            if (Main.configFile.getBoolean("debug.performance.loading-ms")) {
                if (isReload) {
                    PluginLogger.logAtLevel(String.format("&a[Content] Loaded successfully in &b%dms", stopwatch.getElapsedTotal()), Level.INFO);
                    profiler.logTimings();
                } else {
                    PluginLogger.log("&a[Content] Contents loaded successfully!");
                }
            }

            this.itemEventListener2.enable();
            this.loadFinished = true;
            if (onComplete != null) {
                onComplete.run();
            }

            if (itemLoader.liquidsSent) {
                handleRegistryChange();
            }

            this.resourcePackManager.packDispatcher.generated = true;
            this.resourcePackManager.packDispatcher.generating = false;
            if (!isReload && ItemsAdderSettings.applyPackBeforeJoin) {
                for (Player player : Bukkit.getOnlinePlayers()) {
                    if (player.isOnline() && this.resourcePackManager.getStatus(player) != ResourcePackStatus.INSTALLED) {
                        this.resourcePackManager.hostStrategy.sendPack(player);
                    }
                }
            }

        });
    }

    public void callInjectedModifiers(@Nullable Plugin plugin, CustomItem item) {
        ItemsAdder.Advanced.InjectedItemModifier current = null;

        try {
            List list = (List)this.injectedModifiers.get(item.getNamespacedID());
            if (list != null) {
                for (ItemsAdder.Advanced.InjectedItemModifier modifier : (List<ItemsAdder.Advanced.InjectedItemModifier>) list) {
                    if (plugin != null && !modifier.owner.equals(plugin.getName())) {
                        continue;
                    }

                    current = modifier;
                    modifier.call(item.getNamespacedID(), item);
                }
            }

            for (ItemsAdder.Advanced.InjectedItemModifier modifier : (List<ItemsAdder.Advanced.InjectedItemModifier>) this.globalModifiers) {
                if (plugin != null && !modifier.owner.equals(plugin.getName())) {
                    continue;
                }

                current = modifier;
                modifier.call(item.getNamespacedID(), item);
            }
        } catch (Exception e) {
            if (current != null) {
                if (current.item != null) {
                    PluginLogger.error("Error calling injected item modifier of plugin " + current.owner + " for item " + current.item);
                } else {
                    PluginLogger.error("Error calling injected items modifier of plugin " + current.owner);
                }
            } else {
                PluginLogger.error("Error calling injected item modifiers");
            }

            e.printStackTrace();
        }

    }

    private void loadDictionary(ConfigFile configFile) {
        ConfigurationSection dictionaries = configFile.getSection("dictionary");
        if (dictionaries == null) {
            if (Main.configFile.getBoolean("debug.other.log-dictionaries-loading")) {
                PluginLogger.log(ChatColor.YELLOW + "    No dictionary found in file " + configFile.getFileName());
            }
        } else if (!configFile.hasKey("info.dictionary-lang")) {
            PluginLogger.log(ChatColor.RED + "Error: No 'info.lang' property specified in file: " + configFile.getFileName());
        } else {
            String targetLang = configFile.getString("info.dictionary-lang");
            if (targetLang.equals("en")) {
                for (String id : dictionaries.getKeys(true)) {
                    if (dictionaries.get(id) instanceof String) {
                        this.dictionary.addDefault(id, dictionaries.getString(id));
                    }
                }
            } else if (targetLang.equals(ItemsAdderSettings.dictionariesLang)) {
                for (String id : dictionaries.getKeys(true)) {
                    if (dictionaries.get(id) instanceof String) {
                        this.dictionary.addTranslation(id, dictionaries.getString(id));
                    }
                }
            } else if (Main.configFile.getBoolean("debug.other.log-dictionaries-loading")) {
                PluginLogger.log(ChatColor.YELLOW + "    Dictionary lang '" + targetLang + "' not supported in file " + configFile.getFileName());
            }
        }

    }

    private void loadMinecraftLangOverwrite(ConfigFile configFile) {
        ConfigurationSection overwrites = configFile.getSection("minecraft_lang_overwrite");
        if (overwrites == null) {
            if (Main.configFile.getBoolean("debug.other.log-minecraft_lang_overwrite-loading")) {
                PluginLogger.log(ChatColor.YELLOW + "    No 'minecraft_lang_overwrite' found in file " + configFile.getFilePath());
            }
            return;
        }

        for (String langKey : overwrites.getKeys(false)) {
            ConfigurationSection sec = overwrites.getConfigurationSection(langKey);
            if (sec != null && sec.getBoolean("enabled", true)) {
                List languages;
                if (!sec.getStringList("languages").contains("ALL")) {
                    languages = sec.getStringList("languages");
                } else {
                    languages = MinecraftLangOverwrites.ALL_LANGUAGES;
                }

                for (String lang : (List<String>) languages) {
                    ConfigurationSection entries = sec.getConfigurationSection("entries");
                    if (entries != null) {
                        for (String id : entries.getKeys(true)) {
                            if (entries.get(id) instanceof String) {
                                String value = entries.getString(id);
                                value = FontImageReplacer.replaceFontImages(value);
                                value = PathUtils.colorize(value);
                                this.minecraftLangOverwrites.put(lang, id, value);
                            }
                        }
                    }
                }
            }
        }
    }

    public void generatePack(@Nullable Runnable beforeHook, @Nullable Runnable afterHook, @Nullable DoubleHandler callback, @Nullable Player player) {
        if (!this.resourcePackManager.packDispatcher.generating) {
            if (this.resourcePackManager.hostStrategy.isAllowed(player)) {
                if (beforeHook != null) {
                    beforeHook.run();
                }

                PluginLogger.log(" ");
                PluginLogger.log(" ");
                PluginLogger.sendInfo(player, ChatColor.GREEN + "[Pack] Started generation");
                loadingBossBar.setTitle("Handling entities bones...");
                HashMap itemsByMaterial = new HashMap();
                this.itemsByMaterial.forEach((BiConsumer<Material, List>) (material, items) -> itemsByMaterial.put(material, new ArrayList(items)));

                EntityManager.getInstance().entitiesById.forEach((BiConsumer<String, EntitySettings>) (entityToAddNamespacedID, entitySettings) -> {
                    entitySettings.model.bones.forEach((BiConsumer<String, Bone>) (id, bone) -> {
                        if (!bone.hasModel) {
                            return;
                        }

                        Material referenceMaterial = bone.isPlayerBone ? Material.PLAYER_HEAD : Material.POTION;
                        if (!itemsByMaterial.containsKey(referenceMaterial)) {
                            itemsByMaterial.put(referenceMaterial, new ArrayList());
                        }

                        List items = (List)itemsByMaterial.get(referenceMaterial);
                        if (bone.isPlayerBone) {
                            items.add(new SimpleItemResource(bone.getCustomModelData(), "_iainternal:entity/player/" + bone.getId(), "_iainternal", bone.getId()));
                        } else {
                            items.add(bone);
                        }

                        ((HashMap<String, Integer>) bone.getCustomModelDataMap()).forEach((stage, cmd) -> {
                            if (!stage.equals("1-1-1")) {
                                if (!bone.isPlayerBone && stage.equals("0-0-0")) {
                                    return;
                                }

                                items.add(new SimpleItemResource(cmd.intValue(), bone.getTexture() + "_" + stage, bone.getNamespace(), bone.getId() + "_" + stage.replace(".", ",")));
                            }
                        });
                    });
                });
                loadingBossBar.setTitle("Generating predicates...");
                this.resourcePackManager.packDispatcher.addVanillaOverrides(itemsByMaterial);
                loadingBossBar.setTitle("Generating models...");
                List models = new ArrayList();
                this.itemsByKey.forEach((BiConsumer<String, CustomItem>) (key, item) -> {
                    if (item.graphics == null) {
                        if (item.getIconTexture() != null) {
                            GeneratedItemModel iconModel = new GeneratedItemModel(Material.PAPER, item.namespace, item.id + "_icon", item, item.getIconTexture());
                            item.setIconModel(iconModel.buildModelPath(false, true));
                            models.add(iconModel);
                        }

                        models.add(new ItemModel(item.getType(), item.namespace, item.id, item));
                    }
                });
                this.resourcePackManager.packDispatcher.addItems(models);
                loadingBossBar.setTitle("Generating modern models...");
                this.modernItemModels = false;
                this.itemsByKey.forEach((BiConsumer<String, CustomItem>) (key, item) -> {
                    if (item.graphics != null) {
                        this.modernItemModels = true;
                        try {
                            this.resourcePackManager.packDispatcher.addItemGraphics(item);
                        } catch (Exception e) {
                            PluginLogger.error("Error", e);
                        }
                    }

                });
                loadingBossBar.setTitle("Generating block models...");
                this.resourcePackManager.packDispatcher.setExtraJson(this.itemsByKey);
                loadingBossBar.setTitle("Generating font images...");
                this.resourcePackManager.packDispatcher.setFont(this.packGenerator.fontImagesByNamespacedId);
                loadingBossBar.setTitle("Generating legacy armors...");
                this.resourcePackManager.packDispatcher.prepareArmors();
                this.resourcePackManager.packDispatcher.langs = this.minecraftLangOverwrites.getEntries();
                if (ItemsAdderSettings.compressPngFiles) {
                    loadingBossBar.setTitle("Compressing images...");
                    this.resourcePackManager.packDispatcher.compressPackPngs();
                }

                loadingBossBar.setTitle("Generating pack.mcmeta...");
                this.resourcePackManager.packDispatcher.mergePackMeta();
                loadingBossBar.setTitle("Processing packs...");
                this.resourcePackManager.packDispatcher.buildItemModels();
                PluginLogger.log(" ");
                PluginLogger.sendInfo(player, ChatColor.GREEN + "[Pack] Generated resourcepack assets.");
                long startTime = System.currentTimeMillis();
                loadingBossBar.setTitle("Compressing pack...");
                this.resourcePackManager.packDispatcher.generate(() -> {
                    this.resourcePackManager.hostStrategy.onPlayerReady(player);
                    PluginLogger.sendInfo(player, ChatColor.GREEN + "[Pack] Compressed in " + (System.currentTimeMillis() - startTime) + "ms");
                    if (!ItemsAdderSettings.protectFromUnzip1 && !ItemsAdderSettings.protectFromUnzip2) {
                        PluginLogger.log(ChatColor.YELLOW + "[!] NOT protected from unzip. Consider enabling protections in config.yml");
                    } else {
                        PluginLogger.log(ChatColor.GREEN + "[OK] Protected from unzip.");
                    }

                    if (afterHook != null) {
                        afterHook.run();
                    }
                    loadingBossBar.setTitle("Pack compressed.");
                    EventRegistrar.callEvent(new ItemsAdderPackCompressedEvent());
                }, callback);
            }
        }
    }

    @Nullable
    public Collection getNamespaceValues(String id) {
        HashMap map = (HashMap)this.namespaceMap.get(id);
        return map == null ? null : map.values();
    }

    @Nullable
    public Set getNamespaceKeys(String id) {
        HashMap map = (HashMap)this.namespaceMap.get(id);
        return map == null ? null : map.keySet();
    }

    @Nullable
    public Behaviour getBehaviour(String namespace, String id) {
        HashMap map = (HashMap)getInstance().namespaceMap.get(namespace);
        if (map == null) {
            return null;
        } else {
            CustomItem item = (CustomItem)map.get(id);
            return item != null ? item.behaviours.getBehaviour(namespace) : null;
        }
    }

    @Nullable
    public CustomItem getCustomItem(@Nullable ItemStack itemStack, boolean logging) {
        if (!CustomItem.isCustomItem(itemStack)) {
            if (logging) {
                PluginLogger.error("Warning, ITEM " + (itemStack == null ? null : itemStack.getType()) + " is not a custom item.");
            }

            return null;
        } else {
            String namespacedId = CustomItem.getItemId(itemStack);
            if (!this.loaded) {
                throw new RuntimeException("Items not finished loading, can't get item " + namespacedId);
            } else {
                CustomItem item = (CustomItem)this.itemsByKey.get(CustomItem.getItemId(itemStack));
                if (item == null) {
                    if (!logging) {
                        return null;
                    }

                    PluginLogger.error("ERROR, ITEM " + namespacedId + " not found in configs! Maybe an old item?");
                }

                return item;
            }
        }
    }

    @Nullable
    public CustomItem getCustomItem(ItemStack itemStack) {
        return this.getCustomItem(itemStack, false);
    }

    @Nullable
    public CustomItem getCustomItemOf(Class clazz, ItemStack itemStack) {
        CustomItem item = this.getCustomItem(itemStack, false);
        if (item == null) {
            return null;
        } else {
            return clazz.isInstance(item) ? item : null;
        }
    }

    @Nullable
    public CustomItem getItemById(String namespacedId, boolean logging) {
        if (namespacedId == null) {
            if (logging) {
                PluginLogger.error("ERROR, ITEM is null. Maybe an old item?");
            }

            return null;
        } else {
            CustomItem item = null;
            if (namespacedId.contains(":")) {
                item = (CustomItem)this.itemsByKey.get(namespacedId);
            } else {
                item = (CustomItem)this.itemsByShortId.get(namespacedId);
                if (item != null && Main.configFile.getBoolean("debug.items.log-warnings")) {
                    PluginLogger.log(ChatColor.YELLOW + "Guessed item namespace for item '" + namespacedId + "' -> " + item.getNamespacedID());
                }
            }

            if (item == null) {
                if (!logging) {
                    return null;
                }

                PluginLogger.error("ERROR, ITEM " + namespacedId + " not found in configs! Maybe an old item?");
            }

            return item;
        }
    }

    @Nullable
    public CustomItem getItemById(String namespacedId) {
        return this.getItemById(namespacedId, false);
    }

    @Nullable
    public CustomItem getVariantById(String namespacedId, boolean logging) {
        CustomItem item = null;
        if (namespacedId.contains(":")) {
            item = (CustomItem)this.variantsByKey.get(namespacedId);
        } else {
            item = (CustomItem)this.variantsByShortId.get(namespacedId);
            if (item != null && Main.configFile.getBoolean("debug.items.log-warnings")) {
                PluginLogger.log(ChatColor.YELLOW + "Guessed item namespace for item '" + namespacedId + "' -> " + item.getNamespacedID());
            }
        }

        if (item == null) {
            if (!logging) {
                return null;
            }

            PluginLogger.error("ERROR, VARIANT " + namespacedId + " not found in configs! Maybe an old item?");
        }

        return item;
    }

    @Nullable
    public Object getItemOfType(Class clazz, String namespacedId) {
        CustomItem item = this.getItem(namespacedId);
        return clazz.isInstance(item) ? item : null;
    }

    @Nullable
    public CustomItem getItem(String namespacedId) {
        return this.getItemById(namespacedId, false);
    }

    public boolean hasItem(String namespacedId) {
        return this.getItem(namespacedId) != null;
    }

    public boolean isCustomItem(ItemStack itemStack) {
        return this.getCustomItem(itemStack) != null;
    }

    public boolean isCustomItem(String namespacedId) {
        return this.hasItem(namespacedId);
    }

    public boolean isBlockItem(ItemStack itemStack) {
        CustomItem item = this.getCustomItem(itemStack);
        if (item == null) {
            return false;
        } else {
            return item instanceof PlacedCustomBlock;
        }
    }

    public boolean isTradeItem(PlacedCustomBlock blockItem) {
        return this.tradeItems.contains(blockItem);
    }

    public boolean hasItemId(String namespacedId) {
        if (namespacedId.contains(":")) {
            return this.itemsByKey.containsKey(namespacedId);
        } else {
            return this.itemsByShortId.containsKey(namespacedId);
        }
    }

    @Nullable
    public PlacedCustomBlock getBlockItem(ItemStack itemStack) {
        CustomItem item = this.getCustomItem(itemStack);
        if (!(item instanceof PlacedCustomBlock)) {
            return null;
        } else {
            return (PlacedCustomBlock)item;
        }
    }

    @Nullable
    public PlacedCustomBlock getBlockItemById(String namespacedId) {
        CustomItem item = this.getItem(namespacedId);
        return !(item instanceof PlacedCustomBlock) ? null : (PlacedCustomBlock)item;
    }

    public boolean acceptBlockItem(Block block, Consumer<PlacedCustomBlock> consumer) {
        RegionCache regionCache = getInstance().getRegionCache(block);
        if (!regionCache.isCustomBlock(block)) {
            return false;
        } else {
            PlacedCustomBlock item = getInstance().getBlockItemById(regionCache.getCustomBlockId(block));
            if (item == null) {
                return false;
            } else {
                consumer.accept(item);
                return true;
            }
        }
    }

    public boolean hasItemPermission(ItemStack itemStack, String permission) {
        CustomItem item = this.getCustomItem(itemStack);
        if (item == null) {
            return false;
        } else {
            return item.behaviours.hasBehaviour(permission);
        }
    }

    public boolean hasArmorColors() {
        if (!getInstance().armorColorsByMaterial.isEmpty()) {
            for (Map.Entry entry : (Set<Map.Entry>) getInstance().armorColorsByMaterial.entrySet()) {
                if (!((HashMap)entry.getValue()).isEmpty()) {
                    return true;
                }
            }
        }

        return false;
    }

    public boolean hasTrident() {
        return getInstance().itemsByMaterial.containsKey(Material.TRIDENT);
    }

    @Nullable
    public CustomItem getItemByCustomModelData(Material material, int cmd) {
        List list = (List)this.itemsByMaterial.get(material);
        if (list == null) {
            return null;
        }

        for (CustomItem item : (List<CustomItem>) list) {
            if (item.getCustomModelData() == cmd) {
                return item;
            }
        }

        return null;
    }

    @Deprecated
    public PlacedCustomBlock getBlockItemByState(Material material, HashMap state) {
        for (PlacedCustomBlock item : (LinkedHashSet<PlacedCustomBlock>) this.customBlocks) {
            if (!material.equals(item.placedModel.getMaterial()) || !state.equals(item.placedModel.getFaceStates())) {
                continue;
            }

            return item;
        }

        return null;
    }

    @Nullable
    public static PlacedCustomBlock getBlockItemByData(BlockData data) {
        for (PlacedCustomBlock item : (LinkedHashSet<PlacedCustomBlock>) getInstance().customBlocks) {
            if (data.matches(item.placedModel.getBlockData())) {
                return item;
            }
        }

        return null;
    }

    public boolean isSeedItem(ItemStack itemStack) {
        CustomItem item = this.getCustomItem(itemStack);
        return item instanceof CropBlock;
    }

    public List getItemIds(String query) {
        List items = new LinkedList();
        if (query != null && !query.isEmpty() && !query.equals(" ")) {
            query = normalizeId(query);

            for (Map.Entry entry : this.itemsByKey.entrySet()) {
                CustomItem item = (CustomItem)entry.getValue();
                if ((!(item instanceof PlacedCustomBlock) || ((PlacedCustomBlock)item).placedModel == null || !((PlacedCustomBlock)item).placedModel.isFlagged()) && normalizeId((String)entry.getKey()).contains(query)) {
                    items.add(entry.getKey());
                }
            }

            return items;
        }

        for (Map.Entry entry : this.itemsByKey.entrySet()) {
            CustomItem item = (CustomItem)entry.getValue();
            if (item instanceof PlacedCustomBlock && ((PlacedCustomBlock)item).placedModel != null && ((PlacedCustomBlock)item).placedModel.isFlagged()) {
                continue;
            }

            items.add(entry.getKey());
        }

        return items;
    }

    private static String normalizeId(String id) {
        return id.toLowerCase().replace(":", "").replace("_", "").replace("-", "");
    }

    public List getTreeIds(String query) {
        List ids;
        if (query != null && !query.isEmpty() && !query.equals(" ")) {
            ids = new ArrayList();

            for (String id : (Set<String>) TreePopulator.treePopulators.keySet()) {
                if (id.contains(query)) {
                    ids.add(id);
                }
            }

            return ids;
        } else {
            ids = new ArrayList(TreePopulator.treePopulators.keySet());
            return ids;
        }
    }

    public List getMaterialSubIds(Material base, String query) {
        List ids;
        if (!this.materialSubMap.containsKey(base)) {
            ids = new ArrayList();
            return ids;
        } else {
            if (query != null && !query.isEmpty() && !query.equals(" ")) {
                ids = new ArrayList();

                for (String id : (Set<String>) ((HashMap)this.materialSubMap.get(base)).keySet()) {
                    if (id.contains(query)) {
                        ids.add(id);
                    }
                }

                return ids;
            } else {
                ids = new ArrayList(((HashMap)this.materialSubMap.get(base)).keySet());
                return ids;
            }
        }
    }

    public List getStatNames(String query) {
        List names;
        if (query != null && !query.isEmpty() && !query.equals(" ")) {
            names = new LinkedList();

            for (String id : (List<String>) this.hudManager.statNames) {
                if (id.contains(query)) {
                    names.add(id);
                }
            }

            return names;
        } else {
            return this.hudManager.statNames;
        }
    }

    @Nullable
    public ItemStack getMmoItem(String namespacedId) {
        if (namespacedId == null) {
            return null;
        } else if (!this.hasItem(namespacedId)) {
            return null;
        } else {
            ItemStack item = this.getItem(namespacedId);
            if (item == null) {
                return null;
            } else {
                ItemStack itemStack = item.clone();
                MmoItemsHook.injectMmoItem(itemStack);
                return itemStack;
            }
        }
    }

    @Deprecated
    @Nullable
    public Object getSettingValue(String id, @Nullable String errorInFile) {
        if (id != null) {
            @Nullable Material material = EnumParser.parseMaterial(id);
            if (material != null) {
                return material;
            }

            if (this.hasItem(id)) {
                return this.getItem(id).getType();
            }
        }

        if (errorInFile != null) {
            PluginLogger.warn("Can't find item '" + id + "' to load some settings. File '" + errorInFile + "'");
            return getBarrierMaterial();
        } else {
            return null;
        }
    }

    @Nullable
    public ResultSupplier2 getIngredientSource(String id, @Nullable String errorInFile) {
        if (id != null) {
            @Nullable Material material = EnumParser.parseMaterial(id);
            if (material != null) {
                return new MaterialResult(material);
            }

            if (this.hasItem(id)) {
                return new CustomItemResult(this.getItem(id));
            }
        }

        if (errorInFile != null) {
            PluginLogger.warn("Can't find item '" + id + "' to load some settings. File '" + errorInFile + "'");
            return new MaterialResult(getBarrierMaterial());
        } else {
            return null;
        }
    }

    public ResultSupplier2 getIngredientSource(String id) {
        return this.getIngredientSource(id, (String)null);
    }

    /** A vanilla material matches by type, a custom item exactly (RecipeIngredient, SmithingIngredient). */
    @Nullable
    public Object resolveIngredient(String id, @Nullable String errorInFile) {
        if (id != null) {
            @Nullable Material material = EnumParser.parseMaterial(id);
            if (material != null) {
                return material;
            }

            if (this.hasItem(id)) {
                return this.getItem(id);
            }
        }

        if (errorInFile != null) {
            PluginLogger.warn("Can't find item '" + id + "' to load some settings. File '" + errorInFile + "'");
            return getBarrierMaterial();
        } else {
            return null;
        }
    }

    @Nullable
    public ItemStack getItemStack(String id, String errorInFile) {
        if (id != null) {
            @Nullable Material material = EnumParser.parseMaterial(id);
            if (material != null) {
                return new ItemStack(material);
            }

            CustomItem item = this.getItem(id);
            if (item == null) {
                return null;
            }

            return item.toItemStack();
        }

        if (errorInFile != null) {
            PluginLogger.warn("Can't find item '" + id + "' to load some settings. File '" + errorInFile + "'");
            return new ItemStack(getBarrierMaterial());
        } else {
            return null;
        }
    }

    @Nullable
    public ItemStack getItemStack(String id) {
        return this.getItemStack(id, null);
    }

    @Nullable
    public ItemStack getStack(String id) {
        if (id != null) {
            @Nullable Material material = EnumParser.parseMaterial(id);
            if (material != null) {
                return new ItemStack(material);
            } else {
                CustomItem item = this.getItem(id);
                return item == null ? null : item.toItemStack();
            }
        } else {
            return null;
        }
    }

    @Nullable
    public ItemStack getStackNoFallback(String id) {
        return this.getItemStack(id, (String)null);
    }

    public static boolean isSameItem(ItemStack item, ItemStack item2) {
        if (ItemUtils.isEmptyStack(item) && ItemUtils.isEmptyStack(item2)) {
            return true;
        } else if (item != null && item2 != null) {
            if (item.getType() != item2.getType()) {
                return false;
            } else if (item.hasItemMeta() != item2.hasItemMeta()) {
                return false;
            } else {
                return CustomItem.hasCustomData(item) && CustomItem.hasCustomData(item2) ? CustomItem.isSameCustomItem(item, item2) : item.isSimilar(item2);
            }
        } else {
            return false;
        }
    }

    public ItemStack getCustomItemInHand(Player player, Material material) {
        ItemStack itemInHand = player.getInventory().getItemInMainHand();
        ItemStack itemInOff = player.getInventory().getItemInOffHand();
        if (itemInHand.getType() == material) {
            if (CustomItem.isCustomItem(itemInHand)) {
                return itemInHand;
            }
            return null;
        }

        if (itemInOff.getType() == material && CustomItem.isCustomItem(itemInOff)) {
            return itemInOff;
        }

        return null;
    }

    public RegionCache getRegionCache(Chunk chunk) {
        return this.chunkManager.getRegion(chunk);
    }

    public RegionCache getRegionCache(Block block) {
        return this.chunkManager.getBlockRegion(block);
    }

    public RegionCache getRegionCache(Location location) {
        return this.chunkManager.getRegion(location);
    }

    public RegionCache getRegionCache(World world, int chunkX, int chunkZ) {
        return this.chunkManager.getRegion(world, chunkX, chunkZ);
    }

    public static boolean isCustomBlock(Block block) {
        return getInstance().getRegionCache(block).isCustomBlock(block);
    }

    public static boolean hasCropSeedType(Block block) {
        return getInstance().getRegionCache(block).getCropSeedType(block) != null;
    }

    public static boolean isBreakingAt(Location location) {
        return MiningManager.getInstance().isBreakingAt(location);
    }

    public static void handleRegistryChange() {
        if (ItemsAdderSettings.autoReJoinOnRegistryChange) {
            if (!Bukkit.getServer().isAcceptingTransfers()) {
                PluginLogger.warn("Temporarily enabling 'accepts-transfers' to automatically re-join players after content refresh.");
            }

            Bukkit.getOnlinePlayers().forEach((player) -> {
                PacketManager.getService().playAnimation(player, ItemsAdderSettings.serverAddress, ItemsAdderSettings.serverPort);
            });
        } else if (ItemsAdderSettings.kickOnRegistryChange) {
            Bukkit.getOnlinePlayers().forEach((player) -> {
                if (ReflectionUtil.isPaperServer()) {
                    player.kick(Main.langFile.getComponent("server-content-changed-join-again"));
                } else {
                    player.kickPlayer(ComponentConverter.toLegacyText(Main.langFile.getComponent("server-content-changed-join-again")));
                }

            });
        }

    }

    public static String joinIdsLimited(List list, int limit, String remainder) {
        StringBuilder sb = new StringBuilder();
        int n = list.size();

        for(int i = 0; i < n; ++i) {
            ItemResource resource = (ItemResource)list.get(i);
            if (i > limit) {
                sb.setLength(sb.length() - 2);
                sb.append(remainder);
                break;
            }

            sb.append(resource.getNamespacedID()).append(", ");
        }

        return sb.toString();
    }

    public boolean hasVisibleItems() {
        for (Map.Entry entry : this.itemsByKey.entrySet()) {
            CustomItem item = (CustomItem)entry.getValue();
            if (item.getConfigFile().getBooleanOr("items." + item.getId() + ".show_in_ia_gui", true)) {
                return true;
            }
        }

        return false;
    }

    private static List collectPackRoots() {
        List dirs = new ArrayList();
        List folders = collectContentFolders();
        File pluginsFolder = new File(Main.getPlugin2().getDataFolder().getParentFile().getAbsolutePath());

        for (String folder : (List<String>) ItemsAdderSettings.mergeOtherPluginsFolders) {
            folder = PathUtils.removePrefix(folder, "plugins/");
            File plugin = new File(pluginsFolder, folder);
            if (plugin.exists()) {
                folders.add(plugin);
            }
        }

        for (File plugin : (List<File>) folders) {
            if (PathUtils.countFiles(plugin) > 0) {
                File packFolder = new File(plugin, "resourcepack/assets/");
                if (!packFolder.exists()) {
                    packFolder = new File(plugin, "resourcepack/");
                }

                if (!packFolder.exists()) {
                    packFolder = new File(plugin, "resource_pack/assets/");
                }

                if (!packFolder.exists()) {
                    packFolder = new File(plugin, "resource_pack/");
                }

                if (!packFolder.exists()) {
                    packFolder = new File(plugin, "assets/");
                }

                if (!packFolder.exists()) {
                    packFolder = new File(plugin, plugin.getName());
                }

                // The folder itself is a pack root when it directly holds known asset folders
                if (!packFolder.exists()) {
                    for (String assetFolder : (Collection<String>) AssetPaths.ASSET_FOLDERS) {
                        if (new File(plugin, assetFolder).exists()) {
                            packFolder = plugin;
                            break;
                        }
                    }
                }

                if (packFolder.exists() && PathUtils.countFiles(packFolder) > 0) {
                    dirs.add(packFolder);
                }
            }
        }

        File resourcepack = new File(assetsFolder);
        if (resourcepack.exists()) {
            dirs.add(resourcepack);
        }

        return dirs;
    }

    private static List collectResourcePacks() {
        List dirs = new ArrayList();

        for (File plugin : (List<File>) collectContentFolders()) {
            File pack = new File(plugin, "resourcepack/");
            if (pack.exists() && PathUtils.countFiles(pack) > 0) {
                dirs.add(pack);
            } else {
                pack = new File(plugin, "resource_pack/");
                if (pack.exists() && PathUtils.countFiles(pack) > 0) {
                    dirs.add(pack);
                }
            }
        }

        File resourcepack = new File(dataResourcePackFolder);
        if (resourcepack.exists()) {
            dirs.add(0, resourcepack);
        }

        return dirs;
    }

    private void findConfigFiles(boolean isReload) {
        List contentFiles = this.findYmlFiles(contentsFolder, isReload);
        if (this.legacyPackPresent) {
            contentFiles.addAll(this.findYmlFiles(itemsPacksFolder, isReload));
        }

        if (isReload) {
            this.fileCache.asMap().entrySet().removeIf((Predicate<Map.Entry>) entry -> !contentFiles.contains(entry.getKey()));
        }

    }

    private List findYmlFiles(String path, boolean isReload) {
        ArrayList contents = new ArrayList();
        File folder = new File(path);
        if (!folder.exists()) {
            return contents;
        }

        try {
            try (Stream<Path> pathStream = Files.walk(folder.toPath(), FileVisitOption.FOLLOW_LINKS)) {
                pathStream.forEach((file) -> {
                    if (FilenameUtils.getExtension(file.toString()).equals("yml")) {
                        boolean shouldReload = true;
                        String pathKey = file.toString();
                        contents.add(pathKey);
                        if (isReload) {
                            ConfigFile existing = (ConfigFile)this.fileCache.getIfPresent(pathKey);
                            if (existing != null && existing.getLastModified() == file.toFile().lastModified()) {
                                shouldReload = false;
                            }
                        }

                        if (shouldReload) {
                            if (isReload) {
                                this.fileCache.invalidate(pathKey);
                            }

                            ConfigFile configFile = new ConfigFile(Main.getInstance(), false, pathKey, false, false, true, false);
                            if (configFile.isValid() && configFile.getBoolean("info.enabled", true)) {
                                String namespace = configFile.getString("info.namespace");
                                if (!isValidNamespace(namespace, configFile)) {
                                    return;
                                }

                                String subPath = PathUtils.displayPath(file.toFile());
                                if (isReload) {
                                    if (ItemsAdderSettings.logFilesReloading) {
                                        PluginLogger.log("Detected file changes: " + subPath);
                                    }
                                } else if (ItemsAdderSettings.logFilesLoading) {
                                    PluginLogger.log("Found file: " + subPath);
                                }

                                configFile.getLastModified();
                                this.fileCache.put(pathKey, configFile);
                            }
                        }
                    }
                });
            }

            return contents;
        } catch (IOException e) {
            throw new RuntimeException("Failed to find YML configurations files.", e);
        }
    }

    private static List collectContentFolders() {
        List folders = new ArrayList();
        List itemsFolders = PathUtils.listFiles(new File(contentsFolder), (FileFilter) File::isDirectory);

        for(int i = 0; i < itemsFolders.size(); ++i) {
            File newFolder = (File)itemsFolders.get(i);
            if (!ItemsAdderSettings.contentsFoldersPriority.contains(newFolder.getName()) && PathUtils.countFiles(newFolder) != 0) {
                folders.add(newFolder);
            }
        }

        File legacyFolder = new File(itemsPacksFolder);
        if (legacyFolder.exists()) {
            folders.add(0, legacyFolder);
        }

        for (String folderPriority : (List<String>) ItemsAdderSettings.contentsFoldersPriority) {
            for (File newFolder : (List<File>) itemsFolders) {
                if (newFolder.getName().equals(folderPriority)) {
                    folders.add(0, newFolder);
                }
            }
        }

        return folders;
    }

    @Nullable
    public static File getOutputFile(String path) {
        for (File activeDir : (List<File>) instance.resourcePackRoots) {
            File file = new File(activeDir, path);
            if (file.exists()) {
                return file;
            }
        }

        return null;
    }

    public static String getTexturePath(@Nullable String defaultNamespace, String link) {
        if (link == null) {
            return null;
        } else {
            String newLink = link.replace(".png", "");
            String namespace = defaultNamespace;
            if (link.contains(":")) {
                String[] split = newLink.split(":");
                namespace = split[0];
                newLink = split[1];
            }

            return namespace == null ? "assets/minecraft/textures/" + newLink + ".png" : "assets/" + namespace + "/textures/" + newLink + ".png";
        }
    }

    public static String getModelPath(@Nullable String defaultNamespace, String link) {
        if (link == null) {
            return null;
        } else {
            String newLink = link.replace(".json", "");
            String namespace = defaultNamespace;
            if (link.contains(":")) {
                String[] split = newLink.split(":");
                namespace = split[0];
                newLink = split[1];
            }

            return namespace == null ? "assets/minecraft/models/" + newLink + ".json" : "assets/" + namespace + "/models/" + newLink + ".json";
        }
    }

    public static String getEquipmentTexturePath(int texture, @Nullable String defaultNamespace, String link) {
        if (link == null) {
            return null;
        } else {
            String newLink = link.replace(".png", "");
            String namespace = defaultNamespace;
            if (link.contains(":")) {
                String[] split = newLink.split(":");
                namespace = split[0];
                newLink = split[1];
            }

            if (namespace == null) {
                namespace = "minecraft";
            }

            return "assets/" + namespace + "/textures/entity/equipment/humanoid" + (texture == 1 ? "_leggings" : "") + "/" + newLink + ".png";
        }
    }

    @Nullable
    public static File findResourceFile(String link) {
        link = PathUtils.normalizePath(link);
        String withoutAssets = PathUtils.removePrefix(link, "assets/");

        for (File mainFolder : (List<File>) instance.packFolders) {
            File resource = new File(mainFolder, link);
            if (resource.exists()) {
                return resource;
            }

            File resourceWithoutAssets = new File(mainFolder, withoutAssets);
            if (resourceWithoutAssets.exists()) {
                return resourceWithoutAssets;
            }
        }

        String namespace = null;
        String[] split = withoutAssets.split("/");
        if (split.length > 0) {
            namespace = split[0];
        }

        for (File pack : (List<File>) instance.packDirs) {
            if (pack.getName().equals(namespace)) {
                File resource = new File(pack, PathUtils.removePrefix(withoutAssets, namespace + "/"));
                if (resource.exists()) {
                    return resource;
                }
            }
        }

        return null;
    }

    @Nullable
    public static File findTextureFile(String link) {
        String filePath = getTexturePath((String)null, link);
        return filePath == null ? null : findResourceFile(PathUtils.normalizePath(filePath));
    }

    @Nullable
    public static File findModelFile(String link) {
        String filePath = getModelPath((String)null, link);
        return filePath == null ? null : findResourceFile(PathUtils.normalizePath(filePath));
    }

    public static List findTextureFiles(String link) {
        List files = new ArrayList();
        String newLink = PathUtils.normalizePath(link);
        String withoutAssets = PathUtils.removePrefix(newLink, "assets/");

        for (File packFolder : (List<File>) instance.packFolders) {
            File resource = new File(packFolder, newLink);
            if (resource.exists()) {
                files.add(resource);
            }

            File resourceB = new File(packFolder, withoutAssets);
            if (resourceB.exists()) {
                files.add(resourceB);
            }
        }

        String namespace = null;
        String[] split = withoutAssets.split("/");
        if (split.length > 1) {
            namespace = split[0];
        }

        for (File pack : (List<File>) instance.packDirs) {
            if (pack.getName().equals(namespace)) {
                File resource = new File(pack, PathUtils.removePrefix(withoutAssets, namespace + "/"));
                if (resource.exists()) {
                    files.add(resource);
                }
            }
        }

        return files;
    }

    public static List listPackDirs(File path) {
        List packDirs = new ArrayList();
        File[] files = path.listFiles(File::isDirectory);
        if (files == null) {
            return packDirs;
        }

        for (File packDir : files) {
            if (AssetPaths.ASSET_FOLDERS.contains(packDir.getName())) {
                packDirs.add(packDir.getParentFile());
                break;
            }

            packDirs.add(packDir);
        }

        return packDirs;
    }

    public static List getPackFolders() {
        List folders = new ArrayList();

        for (File packFolder : (List<File>) getInstance().packFolders) {
            folders.addAll(listPackDirs(packFolder));
        }

        return folders;
    }

    public static List getModelFiles() {
        List files = new ArrayList();

        for (File rootFolder : (List<File>) getPackFolders()) {
            for (File file : FileUtils.listFiles(rootFolder, new String[]{"json"}, true)) {
                if (PathUtils.normalizePath(file).contains("/models/")) {
                    files.add(file);
                }
            }
        }

        return files;
    }

    private void refreshPackFolders(boolean isReload) {
        this.packDirs = collectContentFolders();
        this.packFolders = collectPackRoots();
        this.resourcePackRoots = collectResourcePacks();
        this.legacyPackPresent = (new File(itemsPacksFolder)).exists() || (new File(assetsFolder)).exists();
        if (isReload && this.legacyPackPresent) {
            PluginLogger.warn("Detected legacy ItemsAdder pack (pre 3.3.0). Loading anyway. Info: https://docs.example/ia-new-guidelines-330");
        }

    }

    public int getArmorColorKey(int itemCustomModelData) {
        Iterator materialIterator = this.armorColorsByMaterial.entrySet().iterator();

        while(materialIterator.hasNext()) {
            Map.Entry entry = (Map.Entry)materialIterator.next();

            for (Map.Entry colorEntry : (Set<Map.Entry>) ((HashMap)entry.getValue()).entrySet()) {
                if (((CustomItem)colorEntry.getValue()).getCustomModelData() == itemCustomModelData) {
                    return (Integer)colorEntry.getKey();
                }
            }
        }

        throw new IllegalArgumentException("Armor color not found for custom model data " + itemCustomModelData);
    }

    public EquipmentEntry getEquipment(NamespacedKey key) {
        return (EquipmentEntry)this.equipmentsByKey.get(key);
    }

    @Generated
    public Map<NamespacedKey, EquipmentEntry> getEquipmentsByKey() {
        return this.equipmentsByKey;
    }

    @Generated
    public List<NamespacedKey> getEquipmentList() {
        return this.equipmentList;
    }

    @Generated
    public WorldRegionCache getChunkManager() {
        return this.chunkManager;
    }

    static {
        dataFolder = Main.getInstance().getDataFolder().getAbsolutePath();
        storageFolder = dataFolder + "/storage/";
        generatedZipPath = dataFolder + "/output/generated.zip";
        contentsFolder = dataFolder + "/contents/";
        vanillaResourcePackFolder = contentsFolder + "vanilla/resourcepack/";
        dataResourcePackFolder = dataFolder + "/data/resource_pack/";
        assetsFolder = dataResourcePackFolder + "assets/";
        itemsPacksFolder = dataFolder + "/data/items_packs/";
        scriptsRoot = new File(dataFolder, "scripts");
        loadingBossBar = Bukkit.createBossBar(" ", BarColor.WHITE, BarStyle.SEGMENTED_20, new BarFlag[0]);
    }

}
