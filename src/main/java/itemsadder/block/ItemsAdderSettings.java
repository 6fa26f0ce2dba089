/*
 * Holds the plugin's runtime options as public static fields that loadSettings fills from the main
 * config and the language file, and that other code reads directly; small helpers combine several
 * fields into derived switches. loadSettings reads keys in a fixed order because some values
 * derive from fields read earlier, and when two options clash it logs an error and turns both off.
 * migrateLegacyConfig rewrites an older config.yml, moving, inverting or deleting keys through two
 * private helpers and saving once at the end. loadSettings reads only the new key names, so
 * old-style values count only after that rewrite.
 */
package itemsadder.block;

import beer.devs.fastnbt.nms.Version;

import dev.lone.itemsadder.Main;

import java.io.FileNotFoundException;
import java.util.Collections;
import java.util.List;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Material;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.configuration.MemorySection;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.Nullable;

/**
 * There is no instance state: every field is a static slot written by loadSettings, so before the
 * first load each holds its Java default (false, 0 or null), and forcedHudColorValue starts
 * explicitly null.
 */
public class ItemsAdderSettings {

  public static boolean showPluginLogo;
  public static boolean benchmarkEnabled;
  /**
   * Falls back to a fixed built-in UUID string when resource-pack.uuid is missing.
   */
  public static String resourcePackUuid;
  /**
   * Complete download URL of the self-hosted pack, starting with a scheme and ending in
   * "/generated.zip", or null when self hosting is disabled.
   */
  public static @Nullable String selfHostUrl;
  public static boolean blockNonGameRequests;
  public static boolean rateLimitEnabled;
  /**
   * These limits, like the cooldown pair below, are assigned only while their enabling flag is
   * true, so with the feature off they keep the values from an earlier load, or 0 if none ran.
   */
  public static int rateLimitMaxRequests;
  public static int rateLimitPeriodSeconds;
  public static boolean cooldownEnabled;
  public static int cooldownDurationMinutes;
  public static int cooldownTriggerFailures;
  public static boolean forceSyncLoading;
  /**
   * Three independent zip protection toggles, each defaulting to true when its key is absent.
   */
  public static boolean protectFromUnzip1;
  public static boolean protectFromUnzip2;
  public static boolean protectFromUnzip3;
  public static String dictionariesLang;
  public static boolean mushroomBlocksEnabled;
  public static boolean chorusBlocksEnabled;
  public static boolean noteBlocksEnabled;
  public static boolean wireBlocksEnabled;
  public static boolean fireBlocksEnabled;
  public static boolean liquidsEnabled;
  public static boolean fixLiquidsFlow;
  public static boolean fixFloatingBlocks;
  /**
   * Filled from the language entry with its {value} and {max} placeholders deleted, so it holds
   * the fixed text around the numbers rather than a template.
   */
  @Deprecated
  public static String loreDurabilityFormat;
  @Deprecated
  public static String attackDamageLoreFormat;
  @Deprecated
  public static String attackSpeedLoreFormat;
  @Deprecated
  public static String mainHandLoreLabel;
  /**
   * True exactly when the language file defines attribute-attack-damage; the entry's text is not
   * consulted for this flag.
   */
  public static boolean showAttackDamageLore;
  public static boolean inventoryTitleFontImages;
  public static boolean applyPackBeforeJoin;
  public static boolean autoApplyPack;
  public static int applyOnJoinDelayTicks;
  public static boolean kickOnPackDecline;
  public static boolean notifyOtherPluginsPacks;
  /**
   * Chosen by resolveResourcePackHost; after a load it is never null, and UNKNOWN covers both the
   * case of no hosting option and that of several enabled at once.
   */
  public static ResourcePackHostType resourcePackHostType;
  public static boolean compressPngFiles;
  public static boolean compressJsonFiles;
  public static boolean compressShaderFiles;
  public static boolean compressSounds;
  public static int soundBitrateQuality;
  public static boolean fixMissingParticle;
  public static boolean fixDarkInInventory;
  /**
   * Derived rather than read: true when either vanilla shader generator or the CIT option is on.
   */
  public static boolean customArmorShadersEnabled;
  public static boolean optifineCitArmors;
  public static boolean overwriteLeatherLayers;
  public static boolean shader1214Lower;
  public static boolean shader1215Plus;
  public static boolean emoteShadersEnabled;
  public static boolean logArmorsLoading;
  public static boolean logRecipePacketFix;
  public static boolean logConvertVanillaBlocks;
  public static boolean logFixBuggedBlocks;
  public static boolean logUnusualBlockBreak;
  public static boolean logBlockSaveLoad;
  /**
   * Read without an explicit default, unlike most neighbouring fields, so a missing key yields
   * whatever ConfigFile.getInt returns for absent keys.
   */
  public static int logBlockSaveLoadMinMs;
  public static boolean skipUrlFileTypeCheck;
  public static boolean logFilesLoading;
  public static boolean logFilesReloading;
  public static boolean kickOnRecipePacketTooLarge;
  public static boolean customEntitiesEnabled;
  /**
   * Forced to false whenever custom entities are disabled, regardless of the emotes key.
   */
  public static boolean customEntityEmotes;
  public static boolean expertDelayPackets;
  public static boolean expertExtractEmotesShaders;
  public static boolean expertDisguiseLagCompensation;
  /**
   * Defaults to 5 when the key is absent.
   */
  public static int entitiesMaxPerChunk;
  public static boolean spawnerSilkTouchLoots;
  public static boolean showAttackDamageAsLore;
  public static boolean logSurfaceDecorators;
  public static boolean logCaveDecoratorsGeneration;
  public static boolean logCaveDecoratorsLoading;
  public static boolean logBlockPopulators;
  public static boolean logTreePopulators;
  public static boolean logFontImageLoading;
  public static boolean convertVanillaBlocksEnabled;
  public static boolean convertVanillaOnlyNewChunks;
  public static boolean fixGlitchedOnlyNewChunks;
  public static boolean fixGlitchedBlocksEnabled;
  /**
   * Both folder lists are stored reversed relative to their order in config.yml, so the first
   * folder listed there is the last element here.
   */
  public static List contentsFoldersPriority;
  public static List mergeOtherPluginsFolders;
  public static boolean extractInternalUtilityAssets;
  public static boolean lockPlayer;
  public static boolean fixForceUnicodeFontImages;
  public static boolean allowOtherPluginsPacks;
  public static boolean showNoPermissionPopup;
  public static boolean showNoPermissionChat;
  public static boolean cacheFontImagesAndEffects;
  public static boolean fontImagesChatEnabled;
  public static boolean fontImagesHoverSuggestion;
  public static boolean fontImagesSignEnabled;
  public static boolean fontImagesBookEnabled;
  public static boolean fontImagesAnvilEnabled;
  public static boolean fontImagesCommandBlocks;
  public static boolean fontImagesTabAutocompletion;
  public static List fontImagesExcludedCommands;
  public static boolean fontImagesScoreboardTeams;
  public static boolean textEffectsChatEnabled;
  public static boolean textEffectsSignEnabled;
  public static boolean textEffectsBookEnabled;
  public static boolean textEffectsAnvilEnabled;
  public static boolean removeUnusedPalettesOnSave;
  /**
   * Rebuilt from blocks.worlds on every load, replacing the previous filter object.
   */
  public static WorldFilter worldsFilter;
  public static int iaImageBookMaxLineLength;
  public static String iaImageBookPlaceholderFont;
  public static boolean customEnchantsInItemConfigs;
  public static boolean unlockAllOnJoin;
  public static boolean unlockRecipesAutomatically;
  /**
   * Derived: true if at least one of the four recipe families is enabled.
   */
  public static boolean anyRecipesEnabled;
  public static boolean craftingRecipesEnabled;
  public static boolean cookingRecipesEnabled;
  public static boolean anvilRecipesEnabled;
  public static boolean smithingRecipesEnabled;
  /**
   * Packed RGB integer of the forced HUD color, or null when HUDs or the forced color are
   * disabled; for the default "#FFFFFF" it is 16777215.
   */
  public static Integer forcedHudColorValue = null;
  public static boolean cooldownBarsEnabled;
  public static int cooldownBarsRefreshTicks;
  public static BarColor cooldownBossbarColor;
  public static BarStyle cooldownBossbarStyle;
  public static boolean atlasSupport;
  public static boolean fontImagesCustomItemNameLore;
  public static boolean textEffectsCustomItemNameLore;
  public static boolean customBlocksSoundsPatch;
  public static boolean customBlocksStepSounds;
  public static boolean customBlocksOtherSounds;
  public static boolean preShadersFixEnabled;
  public static boolean cancelWrongToolBreak;
  public static boolean cancelWrongToolActionbar;
  public static boolean textEffectsEnabled;
  public static boolean legacyColorsCompatibility;
  public static boolean hideScoreboardNumbersOldClients;
  public static boolean hideScoreboardNumbers;
  /**
   * True when player stats use the PLAYER_DAT save type, false for CUSTOM_NBT.
   */
  public static boolean playerStatsUsePlayerDat;
  public static boolean fixTradeGuisItemsAdderMachines;
  public static boolean fixTradeGuisVanillaVillagers;
  public static boolean fixTradeGuisOtherPlugins;

  public static boolean logFontImageJsonErrors;

  public static boolean logPlayerResourcePackInstall;

  public static boolean furnitureAutoConvertItemDisplay;

  public static boolean quickbarSpamKickEnabled;
  /**
   * Window length and click limit for the quickbar spam kick, assigned only when that kick is
   * enabled; their defaults are 200 ms and 6 clicks.
   */
  public static int quickbarSpamWindowMs;
  public static int quickbarSpamMaxClicks;

  public static boolean updateLegacyItems;
  public static boolean updateLegacyDurability;

  public static boolean autoUpdateItems;
  public static EnchantmentMode autoUpdateEnchantmentMode;
  public static boolean fixUnstackableItemsOnClick;

  public static boolean appendNewEquipmentTag;
  public static boolean completelyConvertEquipmentTag;
  /**
   * Material prefix such as IRON; loadSettings resets it to null when the matching helmet material
   * does not exist.
   */
  public static String newArmorMaterial;

  public static boolean logResourcePackOverlays;
  public static boolean logResourcePackFiles;

  public static boolean logScriptCompilation;
  public static boolean logScriptExecution;
  public static boolean logBonesSpawning;

  public static boolean ffmpegEnabled;
  public static boolean ffmpegDownload;

  public static boolean autoReJoinOnRegistryChange;
  public static boolean kickOnRegistryChange;

  /**
   * Host without any http or https prefix, and the numeric port; both fall back to the running
   * server's own values.
   */
  public static String serverAddress;
  public static int serverPort;

  public static boolean inventoryTitleTextEffects;
  public static boolean removeModelGroups;
  public static boolean fixMissingVanillaTextures;
  public static boolean uniformFont;

  // Chat needs processing when font images or text effects are active in chat.
  public static boolean isChatReplacementEnabled() {
    // && binds tighter than ||, so this reads fontImagesChatEnabled || (textEffectsEnabled &&
    // textEffectsChatEnabled); chat font images alone are enough to return true.
    return fontImagesChatEnabled || textEffectsEnabled && textEffectsChatEnabled;
  }

  /**
   * True if text effects are on at all or numbers are hidden for old clients;
   * hideScoreboardNumbers by itself does not make it true.
   */
  public static boolean isScoreboardHandlingEnabled() {
    return textEffectsEnabled || hideScoreboardNumbersOldClients;
  }

  /**
   * Needs both flags, and because loadSettings already forces customEntityEmotes false when custom
   * entities are off, this is also false in that case.
   */
  public static boolean isExpertEmoteExtractionActive() {
    return expertExtractEmotesShaders && customEntityEmotes;
  }

  /**
   * Maps each block kind to its config toggle; TILE is always enabled, and any constant without
   * its own case throws IllegalArgumentException, so a new RealBlockType constant needs a case
   * here.
   */
  public static boolean isBlockTypeEnabled(RealBlockType kind) {

    return switch (kind) {
      case REAL -> mushroomBlocksEnabled;
      case REAL_TRANSPARENT -> chorusBlocksEnabled;
      case REAL_NOTE -> noteBlocksEnabled;
      case REAL_WIRE -> wireBlocksEnabled;
      case FIRE -> fireBlocksEnabled;
      case TILE -> true;
      default -> throw new IllegalArgumentException("Unknown type: " + kind);
    };
  }

  /**
   * Covers only the five toggled kinds; TILE, which isBlockTypeEnabled treats as always on, is not
   * counted, so this can be false while TILE blocks remain usable.
   */
  public static boolean anyCustomBlockEnabled() {
    return mushroomBlocksEnabled || chorusBlocksEnabled || noteBlocksEnabled || wireBlocksEnabled || fireBlocksEnabled;
  }

  /**
   * Reads every option from Main.configFile and Main.langFile into the static fields, then loads
   * the API key settings last. Order matters: derived values such as customArmorShadersEnabled,
   * customEntityEmotes, the text effect flags, anyRecipesEnabled and updateLegacyDurability use
   * fields assigned above them, and each conflict check runs after both sides are read. Invalid or
   * conflicting values are reported through PluginLogger and replaced with fallbacks.
   */
  public static void loadSettings() {
    ConfigFile cf = Main.configFile;
    showPluginLogo = cf.getBoolean("show_plugin_logo_on_enable", true);
    ItemsAdderSettings.benchmarkEnabled = cf.getBoolean("debug.benchmark", false);
    // Most reads pass an explicit default used when the key is absent; a few below pass none and
    // rely on ConfigFile's own behaviour.
    ItemsAdderSettings.forceSyncLoading = cf.getBoolean("config_files.force-sync-loading", false);
    ItemsAdderSettings.protectFromUnzip1 = cf.getBoolean("resource-pack.zip.protect-file-from-unzip.protection_1", true);
    ItemsAdderSettings.protectFromUnzip2 = cf.getBoolean("resource-pack.zip.protect-file-from-unzip.protection_2", true);
    ItemsAdderSettings.protectFromUnzip3 = cf.getBoolean("resource-pack.zip.protect-file-from-unzip.protection_3", true);
    ItemsAdderSettings.dictionariesLang = cf.getString("config_files.dictionaries-lang");
    ItemsAdderSettings.mushroomBlocksEnabled = cf.getBoolean("blocks.custom.mushroom", true);
    ItemsAdderSettings.chorusBlocksEnabled = cf.getBoolean("blocks.custom.chorus", true);
    ItemsAdderSettings.noteBlocksEnabled = cf.getBoolean("blocks.custom.note", true);
    ItemsAdderSettings.wireBlocksEnabled = cf.getBoolean("blocks.custom.wire", false);
    ItemsAdderSettings.fireBlocksEnabled = cf.getBoolean("blocks.custom.fire", false);
    ItemsAdderSettings.liquidsEnabled = cf.getBoolean("liquids.enabled", false);
    ItemsAdderSettings.fixLiquidsFlow = cf.getBoolean("blocks.fix-liquids-flow", true);
    ItemsAdderSettings.fixFloatingBlocks = cf.getBoolean("blocks.fix-floating-blocks", true);
    ItemsAdderSettings.showAttackDamageLore = Main.langFile.hasEntry("attribute-attack-damage");
    // The placeholders are stripped rather than filled: the default "&7Durability: {value} /
    // {max}" becomes "&7Durability:  / ", and the two attack defaults below become " &2 Attack
    // Damage" and " &2 Attack Speed".
    ItemsAdderSettings.loreDurabilityFormat = Main.langFile.getEntry("lore-durability", "&7Durability: {value} / {max}").replace("{value}", "").replace("{max}", "");
    ItemsAdderSettings.attackDamageLoreFormat = Main.langFile.getEntry("attribute-attack-damage", " &2{value} Attack Damage").replace("{value}", "");
    ItemsAdderSettings.attackSpeedLoreFormat = Main.langFile.getEntry("attribute-attack-speed", " &2{value} Attack Speed").replace("{value}", "");
    // Color codes are removed, so the label holds plain text only.
    ItemsAdderSettings.mainHandLoreLabel = ChatColor.stripColor(Main.langFile.getEntry("attribute-when-in-main-hand", "", false));
    // These three compression switches have no explicit default, so missing keys fall to
    // ConfigFile's own default.
    ItemsAdderSettings.compressPngFiles = cf.getBoolean("resource-pack.zip.compress-png-files");
    ItemsAdderSettings.compressJsonFiles = cf.getBoolean("resource-pack.zip.compress-json-files");
    ItemsAdderSettings.compressShaderFiles = cf.getBoolean("resource-pack.zip.compress-shader-files");
    ItemsAdderSettings.compressSounds = cf.getBoolean("resource-pack.zip.compress_sounds.enabled", true);
    // Sound bitrate quality defaults to 100 when the key is absent.
    ItemsAdderSettings.soundBitrateQuality = cf.getInt("resource-pack.zip.compress_sounds.bitrate_quality", 100);
    ItemsAdderSettings.fixMissingParticle = cf.getBoolean("resource-pack.zip.models.fix_missing_particle", true);
    ItemsAdderSettings.fixDarkInInventory = cf.getBoolean("resource-pack.zip.models.fix_dark_in_inventory", true);
    ItemsAdderSettings.removeModelGroups = cf.getBoolean("resource-pack.zip.models.remove_groups", false);
    ItemsAdderSettings.fixMissingVanillaTextures = cf.getBoolean("resource-pack.zip.models.fix_missing_vanilla_textures", false);
    ItemsAdderSettings.uniformFont = cf.getBoolean("resource-pack.zip.uniform_font", false);
    ItemsAdderSettings.autoApplyPack = cf.getBoolean("resource-pack.auto_apply.enabled");
    ItemsAdderSettings.applyPackBeforeJoin = cf.getBoolean("resource-pack.auto_apply.before_join");
    // Delay before applying the pack on join, 0 ticks by default.
    ItemsAdderSettings.applyOnJoinDelayTicks = cf.getInt("resource-pack.apply_on_join.delay_ticks", 0);
    ItemsAdderSettings.kickOnPackDecline = cf.getBoolean("resource-pack.kick-player-on-decline", true);
    // Sets resourcePackHostType from the five hosting toggles; the self-host URL further down is
    // built separately from the self-host key alone.
    ItemsAdderSettings.resolveResourcePackHost(cf);
    ItemsAdderSettings.overwriteLeatherLayers = cf.getBoolean("resource-pack.zip.custom_armors_shaders_legacy.vanilla.overwrite_leather_layers", true);
    ItemsAdderSettings.shader1214Lower = cf.getBoolean("resource-pack.zip.custom_armors_shaders_legacy.vanilla.generate_shader.1_21_4_lower", true);
    ItemsAdderSettings.shader1215Plus = cf.getBoolean("resource-pack.zip.custom_armors_shaders_legacy.vanilla.generate_shader.1_21_5_plus", true);
    optifineCitArmors = cf.getBoolean("resource-pack.zip.custom_armors_shaders_legacy.optifine.generate_cit.1_20_4_lower", false);
    // Must come after the three reads just above, since it combines them.
    customArmorShadersEnabled = shader1214Lower || shader1215Plus || optifineCitArmors;
    emoteShadersEnabled = cf.getBoolean("resource-pack.zip.emotes.1_21_5_plus_emotes_shaders", true);
    ItemsAdderSettings.logArmorsLoading = cf.getBoolean("debug.items.log-armors-loading", false);
    ItemsAdderSettings.logRecipePacketFix = cf.getBoolean("debug.recipes.log-fix-packet-too-large", false);
    ItemsAdderSettings.logConvertVanillaBlocks = cf.getBoolean("debug.blocks.log-convert-vanilla-blocks", false);
    ItemsAdderSettings.logFixBuggedBlocks = cf.getBoolean("debug.blocks.log-fix-bugged-blocks", false);
    ItemsAdderSettings.logUnusualBlockBreak = cf.getBoolean("debug.blocks.log-unusual-block-break", false);

    // Uses Main.configFile directly instead of the local cf, which was read from that same field
    // at the start of the method.
    ItemsAdderSettings.logBlockSaveLoad= Main.configFile.getBoolean("debug.blocks.log-save-load.enabled");
    ItemsAdderSettings.logBlockSaveLoadMinMs = Main.configFile.getInt("debug.blocks.log-save-load.min-ms");


    ItemsAdderSettings.skipUrlFileTypeCheck = cf.getBoolean("resource-pack.hosting.external-host.skip-url-file-type-check___DONT_ASK_HELP_IF_SET_TRUE", false);
    ItemsAdderSettings.logFilesLoading = cf.getBoolean("debug.items.log-files-loading", false);
    ItemsAdderSettings.logFilesReloading = cf.getBoolean("debug.items.log-files-reloading", true);
    ItemsAdderSettings.kickOnRecipePacketTooLarge = cf.getBoolean("recipes.fix-packet-too-large-kick", false);
    ItemsAdderSettings.customEntitiesEnabled = cf.getBoolean("entities.custom_entities.enabled", true);
    // Short-circuit: when custom entities are disabled the emotes key is not read at all and
    // emotes end up false.
    ItemsAdderSettings.customEntityEmotes = customEntitiesEnabled && cf.getBoolean("entities.custom_entities.emotes", true);
    ItemsAdderSettings.expertDelayPackets = cf.getBoolean("entities.custom_entities.expert_users.delay_packets", false);
    ItemsAdderSettings.expertExtractEmotesShaders = cf.getBoolean("entities.custom_entities.expert_users.extract_emotes_shaders", false);
    ItemsAdderSettings.expertDisguiseLagCompensation = cf.getBoolean("entities.custom_entities.expert_users.disguises_lag_compensation", true);
    ItemsAdderSettings.entitiesMaxPerChunk = cf.getInt("entities.custom_entities.max_per_chunk", 5);
    ItemsAdderSettings.spawnerSilkTouchLoots = cf.getBoolean("loots.allow-loots-drop-from-spawners-using-silk-touch", false);
    ItemsAdderSettings.showAttackDamageAsLore = cf.getBoolean("items.fix-show-attack-and-damage-as-lore", true);

    ItemsAdderSettings.logSurfaceDecorators= Main.configFile.getBoolean("debug.surface-decorators.log-generation");

    ItemsAdderSettings.logCaveDecoratorsGeneration= cf.getBoolean("debug.cave-decorators.log-generation", false);
    ItemsAdderSettings.logCaveDecoratorsLoading= cf.getBoolean("debug.cave-decorators.log-loading", false);

    ItemsAdderSettings.logBlockPopulators= cf.getBoolean("debug.blocks-populators.log-generation");
    ItemsAdderSettings.logTreePopulators= cf.getBoolean("debug.trees-populators.log-generation");
    ItemsAdderSettings.convertVanillaBlocksEnabled = cf.getBoolean("blocks.convert-vanilla-blocks.enabled", false);
    ItemsAdderSettings.convertVanillaOnlyNewChunks = cf.getBoolean("blocks.convert-vanilla-blocks.only-new-chunks", true);
    ItemsAdderSettings.fixGlitchedOnlyNewChunks= Main.configFile.getBoolean("blocks.fix-glitched-blocks.only-new-chunks", false);
    ItemsAdderSettings.fixGlitchedBlocksEnabled= Main.configFile.getBoolean("blocks.fix-glitched-blocks.enabled", true);

    // The two block repair modes exclude each other: with both on, an error is logged and both are
    // switched off rather than one being picked.
    if(convertVanillaBlocksEnabled && fixGlitchedBlocksEnabled) {
      PluginLogger.error("Can't use both 'fix-glitched-blocks' and 'convert-vanilla-blocks'. Decide one of them. Check config.yml");
      convertVanillaBlocksEnabled = false;
      fixGlitchedBlocksEnabled = false;
    }

    // Collections.reverse works in place on the list getStringList returned, so that list must be
    // modifiable; the reversed list is what other code sees.
    ItemsAdderSettings.contentsFoldersPriority = cf.getStringList("resource-pack.zip.contents-folders-priority");
    Collections.reverse(ItemsAdderSettings.contentsFoldersPriority);
    ItemsAdderSettings.mergeOtherPluginsFolders = cf.getStringList("resource-pack.zip.merge_other_plugins_resourcepacks_folders");
    Collections.reverse(ItemsAdderSettings.mergeOtherPluginsFolders);
    ItemsAdderSettings.resourcePackUuid = cf.getString("resource-pack.uuid", "d69238f2-b7ce-30b0-8262-17cd9490f29d");
    // The URL is built only when self hosting is enabled; otherwise it is reset to null, so a
    // reload that turns self hosting off drops the old URL.
    if (cf.getBoolean("resource-pack.hosting.self-host.enabled")) {
      if (!cf.getBoolean("resource-pack.hosting.self-host.append-port", true)) {
        ItemsAdderSettings.selfHostUrl = cf.getString("resource-pack.hosting.self-host.server-ip");
      } else {
        // With append-port true (the default) an ip of "host" and pack-port "8163" give
        // "host:8163"; with it false only the ip is used and no port is added.
        ItemsAdderSettings.selfHostUrl = String.format("%s:%s", cf.getString("resource-pack.hosting.self-host.server-ip"), cf.getString("resource-pack.hosting.self-host.pack-port"));
      }

      if (!selfHostUrl.startsWith("http://") && !selfHostUrl.startsWith("https://")) {
        selfHostUrl = "http://" + selfHostUrl;
      }
      selfHostUrl += "/generated.zip";
    } else {
      selfHostUrl = null;
    }

    ItemsAdderSettings.rateLimitEnabled = cf.getBoolean("resource-pack.hosting.self-host.protection.rate_limit.enabled", false);
    // Limits are read only when enabled, defaulting to 3 requests per 2 seconds.
    if (rateLimitEnabled) {
      ItemsAdderSettings.rateLimitMaxRequests = cf.getInt("resource-pack.hosting.self-host.protection.rate_limit.max_requests", 3);
      ItemsAdderSettings.rateLimitPeriodSeconds = cf.getInt("resource-pack.hosting.self-host.protection.rate_limit.period_seconds", 2);
    }
    ItemsAdderSettings.blockNonGameRequests = cf.getBoolean("resource-pack.hosting.self-host.protection.block_non_game_requests", false);

    ItemsAdderSettings.cooldownEnabled = cf.getBoolean("resource-pack.hosting.self-host.protection.rate_limit.cooldown.enabled", false);
    // Cooldown values are read only when enabled; defaults are 30 minutes after 5 failed attempts.
    if (cooldownEnabled) {
      ItemsAdderSettings.cooldownDurationMinutes = cf.getInt("resource-pack.hosting.self-host.protection.rate_limit.cooldown.duration_minutes", 30);
      ItemsAdderSettings.cooldownTriggerFailures = cf.getInt("resource-pack.hosting.self-host.protection.rate_limit.cooldown.trigger_on_failed_times", 5);
    }

    ItemsAdderSettings.unlockAllOnJoin= Main.configFile.getBoolean("recipes.custom-recipes.unlock.all-on-join", false);
    ItemsAdderSettings.unlockRecipesAutomatically= Main.configFile.getBoolean("recipes.custom-recipes.unlock.automatically", false);
    ItemsAdderSettings.extractInternalUtilityAssets = cf.getBoolean("resource-pack.zip.extract_internal_utility_assets", true);
    ItemsAdderSettings.lockPlayer = cf.getBoolean("resource-pack.protect-player.lock-player", true);


    ItemsAdderSettings.showNoPermissionPopup = cf.getBoolean("recipes.show-no-permission-popup-in-recipebook", true);
    ItemsAdderSettings.showNoPermissionChat = cf.getBoolean("recipes.show-no-permission-chat-message", true);
    ItemsAdderSettings.cacheFontImagesAndEffects = cf.getBoolean("cache_font_images_and_effects_replacements", true);

    // FORCE DISABLE IF INTERACTIVE CHAT IS THERE
    if (cacheFontImagesAndEffects && Main.isPluginInstalled("InteractiveChat")) {
      // Only the cache switch changes here; the chat font image and text effect flags below are
      // still read as configured.
      cacheFontImagesAndEffects = false;
      PluginLogger.log(ChatColor.YELLOW + "InteractiveChat detected, disabling `cache_font_images_and_effects_replacements`.");
    }
    ItemsAdderSettings.fontImagesChatEnabled = cf.getBoolean("font_images.chat.enabled", true);
    ItemsAdderSettings.fontImagesHoverSuggestion = cf.getBoolean("font_images.chat.add_hover_suggestion", true);
    ItemsAdderSettings.fontImagesSignEnabled = cf.getBoolean("font_images.sign.enabled", true);
    // On servers without Paper these checks for signs, books and anvils only log a warning; the
    // field keeps the value read from config.
    if (fontImagesSignEnabled && !PaperFlags.isPaper) {
      PluginLogger.warn("Feature disabled, requires Paper: font_images on signs.");
    }
    ItemsAdderSettings.fontImagesBookEnabled = cf.getBoolean("font_images.book.enabled", true);
    if (fontImagesBookEnabled && !PaperFlags.isPaper) {
      PluginLogger.warn("Feature disabled, requires Paper: font_images on books.");
    }
    ItemsAdderSettings.fontImagesAnvilEnabled = cf.getBoolean("font_images.anvil.enabled", true);
    if (fontImagesAnvilEnabled && !PaperFlags.isPaper) {
      PluginLogger.warn("Feature disabled, requires Paper: font_images on anvils.");
    }
    // These font image keys, and several debug keys further down, are read without an explicit
    // default.
    ItemsAdderSettings.inventoryTitleFontImages = cf.getBoolean("font_images.inventory-title.enabled");
    ItemsAdderSettings.fontImagesCommandBlocks = cf.getBoolean("font_images.command.commandblocks");
    ItemsAdderSettings.fontImagesExcludedCommands = cf.getStringList("font_images.command.excluded");
    ItemsAdderSettings.fontImagesScoreboardTeams = cf.getBoolean("font_images.scoreboard-teams.enabled");
    ItemsAdderSettings.fontImagesTabAutocompletion = cf.getBoolean("font_images.chat.tab_autocompletion_1_19_1_plus", true);

    ItemsAdderSettings.textEffectsEnabled = cf.getBoolean("text_effects.enabled", true);
    ItemsAdderSettings.legacyColorsCompatibility = cf.getBoolean("text_effects.legacy_colors_compatibility", true);
    // Each per-surface text effect flag is gated by textEffectsEnabled read just above, so turning
    // the master switch off makes all of them false whatever their own keys say.
    ItemsAdderSettings.textEffectsChatEnabled = textEffectsEnabled && cf.getBoolean("text_effects.chat.enabled");
    ItemsAdderSettings.textEffectsSignEnabled = textEffectsEnabled && cf.getBoolean("text_effects.sign.enabled");
    if (textEffectsSignEnabled && !PaperFlags.isPaper) {
      PluginLogger.warn("Feature disabled, requires Paper: text_effects on signs.");
    }
    ItemsAdderSettings.textEffectsBookEnabled = textEffectsEnabled && cf.getBoolean("text_effects.book.enabled");
    if (textEffectsBookEnabled && !PaperFlags.isPaper) {
      PluginLogger.warn("Feature disabled, requires Paper: text_effects on books.");
    }
    ItemsAdderSettings.textEffectsAnvilEnabled = textEffectsEnabled && cf.getBoolean("text_effects.anvil.enabled");
    if (textEffectsAnvilEnabled && !PaperFlags.isPaper) {
      PluginLogger.warn("Feature disabled, requires Paper: text_effects on anvils.");
    }

    ItemsAdderSettings.inventoryTitleTextEffects = textEffectsEnabled && cf.getBoolean("text_effects.inventory-title.enabled");
    ItemsAdderSettings.textEffectsCustomItemNameLore = textEffectsEnabled && cf.getBoolean("text_effects.customitem_name_and_lore.enabled", true);

    ItemsAdderSettings.removeUnusedPalettesOnSave = cf.getBoolean("blocks.remove-unused-palettes-on-region-save", true);

    ItemsAdderSettings.worldsFilter = new WorldFilter(cf.getStringList("blocks.worlds"));
    // The book image line length defaults to 16 and the placeholder font to minecraft:default.
    ItemsAdderSettings.iaImageBookMaxLineLength = cf.getInt("font_images.iaimage-book.max-line-length", 16);
    ItemsAdderSettings.iaImageBookPlaceholderFont = cf.getString("font_images.iaimage-book.placeholder-font", "minecraft:default");
    ItemsAdderSettings.fixForceUnicodeFontImages = cf.getBoolean("resource-pack.fix_force_unicode_font_images", true);
    ItemsAdderSettings.allowOtherPluginsPacks = cf.getBoolean("resource-pack.allow_other_plugins_resourcepacks", true);
    ItemsAdderSettings.notifyOtherPluginsPacks = cf.getBoolean("resource-pack.notify_other_plugins_resourcepacks", true);
    ItemsAdderSettings.customEnchantsInItemConfigs = cf.getBoolean("compatibility.advanced_enchantments.enable_custom_enchants_in_items_configs", false);

    ItemsAdderSettings.craftingRecipesEnabled = cf.getBoolean("recipes.crafting.enabled", true);
    ItemsAdderSettings.cookingRecipesEnabled = cf.getBoolean("recipes.cooking.enabled", true);
    ItemsAdderSettings.anvilRecipesEnabled = cf.getBoolean("recipes.anvil.enabled", true);
    ItemsAdderSettings.smithingRecipesEnabled = cf.getBoolean("recipes.smithing.enabled", true);

    // Must follow the four recipe reads above it.
    ItemsAdderSettings.anyRecipesEnabled = craftingRecipesEnabled || cookingRecipesEnabled || anvilRecipesEnabled || smithingRecipesEnabled;

    if (cf.getBoolean("huds.enabled", true) && cf.getBoolean("huds.force_color.enabled", true)) {
      // Both huds.enabled and huds.force_color.enabled default to true, so with neither key
      // present the color is parsed from the default "#FFFFFF".
      forcedHudColorValue = PathUtils.parseColor(cf.getString("huds.force_color.color", "#FFFFFF")).asRGB();
    } else {
      forcedHudColorValue = null;
    }

    ItemsAdderSettings.cooldownBarsEnabled = cf.getBoolean("cooldown_bars.enabled", true);
    // Cooldown bars refresh every tick by default.
    ItemsAdderSettings.cooldownBarsRefreshTicks = cf.getInt("cooldown_bars.refresh_ticks", 1);
    // The last argument logs an error that names the fallback; WHITE and SOLID are the defaults
    // used for color and style.
    ItemsAdderSettings.cooldownBossbarColor = cf.getEnum("cooldown_bars.bossbar.color", BarColor.class, BarColor.WHITE, s -> PluginLogger.error("Invalid color for cooldown bossbar in config.yml. Using default WHITE."));
    ItemsAdderSettings.cooldownBossbarStyle = cf.getEnum("cooldown_bars.bossbar.style", BarStyle.class, BarStyle.SOLID, s -> PluginLogger.error("Invalid style for cooldown bossbar in config.yml. Using default SOLID."));

    ItemsAdderSettings.atlasSupport = cf.getBoolean("resource-pack.atlas_support", true);
    ItemsAdderSettings.fontImagesCustomItemNameLore = cf.getBoolean("font_images.customitem_name_and_lore.enabled", true);

    ItemsAdderSettings.customBlocksSoundsPatch = cf.getBoolean("resource-pack.custom_blocks_sounds_patch.enabled", true);
    ItemsAdderSettings.customBlocksStepSounds = cf.getBoolean("resource-pack.custom_blocks_sounds_patch.step", true);
    ItemsAdderSettings.customBlocksOtherSounds = cf.getBoolean("resource-pack.custom_blocks_sounds_patch.other", true);
    ItemsAdderSettings.preShadersFixEnabled = cf.getBoolean("resource-pack.pre_1_21_2_shaders_fix.enabled", false);
    ItemsAdderSettings.cancelWrongToolBreak = cf.getBoolean("blocks.cancel-break-wrong-tool.enabled", true);
    ItemsAdderSettings.cancelWrongToolActionbar = cf.getBoolean("blocks.cancel-break-wrong-tool.send-actionbar", true);

    ItemsAdderSettings.hideScoreboardNumbersOldClients = cf.getBoolean("text_effects.hide_scoreboard_numbers_old_clients", false);
    ItemsAdderSettings.hideScoreboardNumbers = cf.getBoolean("text_effects.hide_scoreboard_numbers", false);
    ItemsAdderSettings.logFontImageLoading = Main.configFile.getBoolean("debug.items.log-font-images-loading");

    // Only the exact, case-sensitive strings CUSTOM_NBT and PLAYER_DAT are recognised; anything
    // else logs a warning listing both.
    String statusType = cf.getString("player_stats.save_type", "CUSTOM_NBT");
    if (!statusType.equals("CUSTOM_NBT") && !statusType.equals("PLAYER_DAT")) {
      playerStatsUsePlayerDat = true;
      PluginLogger.warn("'player_stats.save_type' has invalid value. Supported values: 'CUSTOM_NBT', 'PLAYER_DAT'.");
    } else {
      // "PLAYER_DAT" gives true and "CUSTOM_NBT" gives false.
      playerStatsUsePlayerDat = statusType.equals("PLAYER_DAT");
    }

    fixTradeGuisItemsAdderMachines= cf.getBoolean("items.fix_trades_guis_match_custom_items.itemsadder_trade_machines", true);
    fixTradeGuisVanillaVillagers= cf.getBoolean("items.fix_trades_guis_match_custom_items.vanilla_villagers", true);
    fixTradeGuisOtherPlugins= cf.getBoolean("items.fix_trades_guis_match_custom_items.other_plugins", true);
    logFontImageJsonErrors= cf.getBoolean("debug.issues.log_font_image_replace_json_syntax_exception");


    ItemsAdderSettings.logPlayerResourcePackInstall = cf.getBoolean("debug.resourcepacks.log_player_install");
    ItemsAdderSettings.furnitureAutoConvertItemDisplay = cf.getBoolean("entities.furniture.auto_convert_to_item_display");

    ItemsAdderSettings.quickbarSpamKickEnabled = cf.getBoolean("items.optimizations.kick_on_quickbar_spam.enabled");
    // As with the rate limit, the timing values are read only when the kick is enabled.
    if (quickbarSpamKickEnabled) {
      ItemsAdderSettings.quickbarSpamWindowMs = cf.getInt("items.optimizations.kick_on_quickbar_spam.ms", 200);
      ItemsAdderSettings.quickbarSpamMaxClicks = cf.getInt("items.optimizations.kick_on_quickbar_spam.clicks", 6);
    }


    ItemsAdderSettings.updateLegacyItems= cf.getBoolean("items.update-legacy-items.enabled", true);
    // Durability updating also requires legacy item updating to be on.
    ItemsAdderSettings.updateLegacyDurability= updateLegacyItems && cf.getBoolean("items.update-legacy-items.update_durability", true);


    ItemsAdderSettings.autoUpdateItems = cf.getBoolean("items.auto_update.enabled", true);
    // Unlike the bossbar reads, this getEnum call passes no error handler; MERGE is the fallback.
    ItemsAdderSettings.autoUpdateEnchantmentMode = cf.getEnum("items.auto_update.enchantment_mode", EnchantmentMode.class, EnchantmentMode.MERGE);
    ItemsAdderSettings.fixUnstackableItemsOnClick = cf.getBoolean("items.auto_update.fix_unstackable_items_on_click", true);

    ItemsAdderSettings.appendNewEquipmentTag = cf.getBoolean("advanced.legacy_shader_armor_conversion.append_new_equipment_tag.enabled", false);
    ItemsAdderSettings.completelyConvertEquipmentTag = cf.getBoolean("advanced.legacy_shader_armor_conversion.completely_convert_to_new_equipment_tag.enabled", false);
    ItemsAdderSettings.newArmorMaterial = cf.getString("advanced.legacy_shader_armor_conversion.completely_convert_to_new_equipment_tag.new_armor_material", null);

    // The material is checked by appending "_HELMET" and testing the result as a Material name, so
    // "IRON" passes via IRON_HELMET; a missing key leaves null, producing "null_HELMET", which
    // fails and turns complete conversion off.
    if(completelyConvertEquipmentTag && !EnumParser.isValidEnum(newArmorMaterial + "_HELMET", Material.class)) {
      PluginLogger.error("Invalid material for 'completely_convert_to_new_equipment_tag.new_armor_material'. For example 'IRON', 'DIAMOND'. Check config.yml");
      newArmorMaterial = null;
      completelyConvertEquipmentTag = false;
    }

    // Runs after the material check: if the material was invalid, complete conversion is already
    // false and append survives; only when both are still on are both switched off.
    if(appendNewEquipmentTag && completelyConvertEquipmentTag) {
      PluginLogger.error("Can't use both 'append_new_equipment_tag' and 'completely_convert_to_new_equipment_tag'. Decide one of them or none. Check config.yml");
      appendNewEquipmentTag = false;
      completelyConvertEquipmentTag = false;
    }

    ItemsAdderSettings.logResourcePackOverlays = cf.getBoolean("debug.resourcepacks.compression.overlays", true);
    ItemsAdderSettings.logResourcePackFiles = cf.getBoolean("debug.resourcepacks.compression.files", false);

    ItemsAdderSettings.logScriptCompilation = cf.getBoolean("debug.scripts.log_compilation", true);
    ItemsAdderSettings.logScriptExecution = cf.getBoolean("debug.scripts.log_execution", true);

    ItemsAdderSettings.logBonesSpawning = cf.getBoolean("debug.entities.log_bones_spawning", false);

    ItemsAdderSettings.ffmpegEnabled = cf.getBoolean("advanced.ffmpeg.enabled", true);
    ItemsAdderSettings.ffmpegDownload = cf.getBoolean("advanced.ffmpeg.download", true);

    ItemsAdderSettings.autoReJoinOnRegistryChange = cf.getBoolean("advanced.on_registries_changes.auto_re_join.enabled", true);

    // The key's default is the server's own IP, and the literal "auto" also selects it, with a
    // warning suggesting an explicit value.
    ItemsAdderSettings.serverAddress = cf.getString("server.address", Main.getInstance().getServer().getIp());
    if (ItemsAdderSettings.serverAddress.equals("auto") || ItemsAdderSettings.serverAddress.isEmpty()) {
      ItemsAdderSettings.serverAddress = Main.getInstance().getServer().getIp();
      PluginLogger.warn("Using default server address: " + serverAddress + ". Consider setting it in the `config.yml`");
    }

    if(serverAddress.startsWith("http://") || serverAddress.startsWith("https://")) {
      serverAddress = serverAddress.replaceFirst("https?://", "");
    }

    // The port is read as a string so "auto" can be recognised before parsing.
    String serverPortString = cf.getString("server.port", String.valueOf(Main.getInstance().getServer().getPort()));
    if (serverPortString.equals("auto") || serverPortString.isEmpty()) {
      serverPortString = String.valueOf(Main.getInstance().getServer().getPort());
      PluginLogger.warn("Using default server port: " + serverPortString + ". Consider setting it in the `config.yml`");
    }
    // A non-numeric value such as "abc" logs an error and falls back to the server's port instead
    // of failing the load.
    try {
      ItemsAdderSettings.serverPort = Integer.parseInt(serverPortString);
    } catch (NumberFormatException e) {
      PluginLogger.error("Invalid port for 'server.port'. Check config.yml");
      ItemsAdderSettings.serverPort = Main.getInstance().getServer().getPort();
    }

    ItemsAdderSettings.kickOnRegistryChange = cf.getBoolean("advanced.on_registries_changes.kick.enabled", false);
    // Called last, once all the settings fields above are assigned.
    ApiKeyConfig.load();
  }

  /**
   * Each enabled hosting toggle, checked in a fixed order, overwrites the type and increments
   * count, so the last enabled one wins only tentatively. None enabled gives UNKNOWN with count 1
   * and no error; two or more, for example self-host plus external-host, give count 2, an error,
   * and UNKNOWN.
   */
  private static void resolveResourcePackHost(ConfigFile cf) {
    int count = 0;
    ItemsAdderSettings.resourcePackHostType = null;
    if (cf.getBoolean("resource-pack.hosting.lobfile.enabled")) {
      // On servers older than v1_17_R1 this option falls back to NO_HOST with an error, but it
      // still counts as one enabled option.
      if (!Version.isAtLeast(Version.v1_17_R1)) {
        PluginLogger.error(" ");
        PluginLogger.error(" ");
        PluginLogger.error("Error: lobfile hosting is only supported on Spigot 1.17+.");
        PluginLogger.error(" ");
        PluginLogger.error(" ");
        ItemsAdderSettings.resourcePackHostType = ResourcePackHostType.NO_HOST;
      } else {
        ItemsAdderSettings.resourcePackHostType = ResourcePackHostType.LOBFILE;
      }
      count++;
    }
    if (cf.getBoolean("resource-pack.hosting.auto-external-host.enabled")) {
      ItemsAdderSettings.resourcePackHostType = ResourcePackHostType.AUTO_EXTERNAL_LEGACY;
      count++;
    }
    if (cf.getBoolean("resource-pack.hosting.self-host.enabled")) {
      ItemsAdderSettings.resourcePackHostType = ResourcePackHostType.SELF_HOST;
      count++;
    }
    if (cf.getBoolean("resource-pack.hosting.external-host.enabled")) {
      ItemsAdderSettings.resourcePackHostType = ResourcePackHostType.EXTERNAL;
      count++;
    }
    if (cf.getBoolean("resource-pack.hosting.no-host.enabled")) {
      ItemsAdderSettings.resourcePackHostType = ResourcePackHostType.NO_HOST;
      count++;
    }

    // The fallback also increments count, yet it cannot trigger the multiple-hosts error by
    // itself, because it runs only when no toggle was counted.
    if (resourcePackHostType == null) {
      resourcePackHostType = ResourcePackHostType.UNKNOWN;
      count++;
    }
    if (count > 1) {
      PluginLogger.error(" ");
      PluginLogger.error(" ");
      PluginLogger.error("Error: Please check your config.yml and see if you have enabled multiple host types.\nYou must enable one of them not all or none.");
      PluginLogger.error(" ");
      PluginLogger.error(" ");
      resourcePackHostType = ResourcePackHostType.UNKNOWN;
    }
  }

  /**
   * Rewrites config.yml from older layouts: renamed keys are moved with migrateKeyValue, old
   * disable flags become enable flags with migrateToggleKeys, and retired keys are removed. Steps
   * run in order and some build on earlier ones, so a key produced by one step may be renamed or
   * removed by a later one. All changes reach the file through the single save at the end.
   */
  public static void migrateLegacyConfig(Plugin plugin) {
    ConfigWriter configWriter;
    try {
      // A missing config file ends the migration silently with nothing changed.
      configWriter = new ConfigWriter(plugin, true, "config.yml", true, null);
    } catch (FileNotFoundException e) {
      return;
    }

    configWriter.remove("config_files.legacy_pack");
    configWriter.remove("config_files.extract-default-items");
    configWriter.remove("config_files.extract-default-configs");

    // Each call acts only when the old key exists, so running the migration on an already
    // converted file changes nothing here.
    migrateKeyValue(configWriter, "resource-pack.no-host.enabled", "resource-pack.hosting.no-host.enabled", false);
    migrateKeyValue(configWriter, "resource-pack.auto-external-host.enabled", "resource-pack.hosting.auto-external-host.enabled", false);
    migrateKeyValue(configWriter, "resource-pack.self-host.enabled", "resource-pack.hosting.self-host.enabled", false);
    migrateKeyValue(configWriter, "resource-pack.self-host.server-ip", "resource-pack.hosting.self-host.server-ip", "127.0.0.1");
    migrateKeyValue(configWriter, "resource-pack.self-host.pack-port", "resource-pack.hosting.self-host.pack-port", 8163);
    migrateKeyValue(configWriter, "resource-pack.external-host.enabled", "resource-pack.hosting.external-host.enabled", false);
    migrateKeyValue(configWriter, "resource-pack.external-host.url", "resource-pack.hosting.external-host.url", "");

    // These three form a chain: a value under the oldest name is moved to
    // protect-file-from-unzip.enabled by the first call, and the second call moves it on to
    // protection_1, the key loadSettings reads.
    migrateKeyValue(configWriter, "resource-pack.zip.protect-file-from-unzip__DISABLE_IF_ANY_PROBLEM", "resource-pack.zip.protect-file-from-unzip.enabled", true);
    migrateKeyValue(configWriter, "resource-pack.zip.protect-file-from-unzip.enabled", "resource-pack.zip.protect-file-from-unzip.protection_1", true);
    migrateKeyValue(configWriter, "resource-pack.zip.protect-file-from-unzip.extreme", "resource-pack.zip.protect-file-from-unzip.protection_2", true);
    // Older layouts stored protect-file-from-unzip as a plain boolean instead of a section; only
    // in that case is it moved under .enabled.
    if (configWriter.get("resource-pack.zip.protect-file-from-unzip", null) instanceof Boolean) {
      migrateKeyValue(configWriter, "resource-pack.zip.protect-file-from-unzip", "resource-pack.zip.protect-file-from-unzip.enabled", true);
    }
    migrateKeyValue(configWriter, "resource-pack.zip.overwrite-vanilla-lang-json__DISABLE_AT_YOUR_OWN_RISK", "resource-pack.zip.overwrite-vanilla-lang-json", false);
    configWriter.remove("resource-pack.zip.overwrite-vanilla-lang-json");
    migrateKeyValue(configWriter, "font_images.chat.add-hover-suggestion_PAPER_ONLY", "font_images.chat.add-hover-suggestion", true);
    migrateKeyValue(configWriter, "font_images.chat.replace-in-customitems-name-and-lore", "font_images.replace-in-customitems-name-and-lore", true);
    migrateKeyValue(configWriter, "config_files.minify-json", "resource-pack.zip.compress-json-files", true);

    configWriter.remove("font_images.chat.reset-color-to-white");
    configWriter.remove("resource-pack.zip.fix_transparent_noteblocks__disable-for-more-performance");
    configWriter.remove("resource-pack.zip.generate-custom-armors-textures.enabled");
    configWriter.remove("resource-pack.zip.generate-custom-armors-textures.mode");
    configWriter.remove("resource-pack.zip.generate-custom-armors-textures._");
    // vanilla_1_17 is copied to vanilla only when vanilla is not already set; later in this method
    // vanilla is itself folded into the legacy armor shader keys.
    if (configWriter.contains("resource-pack.zip.generate-custom-armors-textures.vanilla_1_17") && !configWriter.contains("resource-pack.zip.generate-custom-armors-textures.vanilla")) {
      configWriter.set("resource-pack.zip.generate-custom-armors-textures.vanilla", configWriter.getBoolean("resource-pack.zip.generate-custom-armors-textures.vanilla_1_17"));
      configWriter.remove("resource-pack.zip.generate-custom-armors-textures.vanilla_1_17");
    }

    configWriter.remove("font_images.tab-header-footer");
    configWriter.remove("effects.text-effects.tab-header-footer");
    configWriter.remove("blocks.fix-glitched-blocks.search-also-in-these-biomes");
    configWriter.remove("resource-pack.zip.overwrite-vanilla-models__DISABLE_AT_YOUR_OWN_RISK");
    configWriter.remove("resource-pack.zip.overwrite-vanilla-models");
    configWriter.remove("debug.blocks.log-save-on-unload");

    // The old single log-save flag becomes log-save-load.enabled, which loadSettings reads, using
    // false if no value is found.
    if(configWriter.contains("debug.blocks.log-save")) {
      configWriter.set("debug.blocks.log-save-load.enabled", configWriter.getOrDefault("debug.blocks.log-save", false));
      configWriter.remove("debug.blocks.log-save");
    }

    migrateKeyValue(configWriter, "blocks.campfire.unlit-on-place", "blocks.campfire_enhancements.unlit_on_place", true);
    migrateKeyValue(configWriter, "blocks.campfire.allow-any-item", "blocks.campfire_enhancements.allow_any_item", true);
    migrateKeyValue(configWriter, "blocks.campfire.drop_when_broken", "blocks.campfire_enhancements.drop_when_broken", true);

    if (!configWriter.contains("compatibility.worldguard.show_legacy_furniture_flags")) {
      configWriter.set("compatibility.worldguard.show_legacy_furniture_flags", true);
    }
    if (!configWriter.contains("resource-pack.custom_blocks_sounds_patch.enabled")) {
      configWriter.set("resource-pack.custom_blocks_sounds_patch.enabled", false);
    }

    if (!configWriter.contains("effects.hide-scoreboard-numbers") && !configWriter.contains("effects.hide-scoreboard-numbers-old-clients")) {
      configWriter.set("effects.hide-scoreboard-numbers-old-clients", configWriter.contains("effects.hide-scoreboard-numbers"));
    }
    migrateKeyValue(configWriter, "effects.text-effects.replace-in-customitems-name-and-lore", "effects.text-effects.customitems-name-and-lore.enabled", true);

    // A non-section value under fix_trades_guis_match_custom_items is deleted, so loadSettings
    // falls back to true for each of its three sub-keys.
    if (configWriter.contains("items.fix_trades_guis_match_custom_items") && !(configWriter.get("items.fix_trades_guis_match_custom_items", null) instanceof MemorySection)) {
      configWriter.remove("items.fix_trades_guis_match_custom_items");
    }
    if (configWriter.contains("items.fix_trades_guis_match_custom_items.itemsadder_trade_machines.itemsadder_trade_machines")) {
      configWriter.remove("items.fix_trades_guis_match_custom_items.itemsadder_trade_machines.itemsadder_trade_machines");
    }

    configWriter.remove("items.show_item_durability");

    configWriter.remove("resource-pack.protect-player.black-screen");
    configWriter.remove("resource-pack.protect-player.hide-hud");
    configWriter.remove("resource-pack.protect-player.cancel-movement");

    // The old disable flag is inverted into mobs.enabled, so true there becomes false here.
    if(configWriter.contains("disable-MOB-behaviour__DISABLE_AT_YOUR_OWN_RISK")) {
      configWriter.set("mobs.enabled", !configWriter.getBoolean("disable-MOB-behaviour__DISABLE_AT_YOUR_OWN_RISK"));
      configWriter.remove("disable-MOB-behaviour__DISABLE_AT_YOUR_OWN_RISK");
    }

    // Each block kind folds its old disable flags into blocks.custom.*; for example
    // blocks.disable-REAL: true yields blocks.custom.mushroom: false. Wire and fire start from
    // false when no old key exists, matching loadSettings' defaults for them.
    migrateToggleKeys(configWriter, true, true, "blocks.custom.mushroom", "blocks.disable-REAL-behaviour__DISABLE_AT_YOUR_OWN_RISK", "blocks.disable-REAL");
    migrateToggleKeys(configWriter, true, true, "blocks.custom.chorus", "blocks.disable-REAL_TRANSPARENT-behaviour__DISABLE_AT_YOUR_OWN_RISK", "blocks.disable-REAL_TRANSPARENT");
    migrateToggleKeys(configWriter, true, true, "blocks.custom.note", "blocks.disable-REAL_NOTE-behaviour__DISABLE_AT_YOUR_OWN_RISK", "blocks.disable-REAL_NOTE");
    migrateToggleKeys(configWriter, false, true, "blocks.custom.wire", "blocks.disable-REAL_WIRE-behaviour__DISABLE_AT_YOUR_OWN_RISK", "blocks.disable-REAL_WIRE");
    migrateToggleKeys(configWriter, false, true, "blocks.custom.fire", "blocks.disable-CUSTOM_FIRE-behaviour", "blocks.disable-FIRE");

    configWriter.remove("blocks.convert-legacy-ia-region-files");
    configWriter.remove("disable-plugin-loading-messages_DONT_ASK_ME_FOR_SUPPORT_IF_YOU_SET_TRUE__THANKS");
    configWriter.remove("items.handle-wear-held-actions-on-unexpected-inventory-changes");
    configWriter.remove("ignore-server-compatibility-check");
    configWriter.remove("entities.custom-entitites.expert_users.bundle_packets");
    configWriter.remove("entities.custom-entitites.expert_users.fast_packets_creation");
    configWriter.remove("entities.allow-removing-old-furnitures_2_3_11");
    configWriter.remove("debug.worlds-populators.log-loading-no-world");
    configWriter.remove("debug.trees-populators.log-loading-no-world");
    configWriter.remove("debug.surface-decorators.log-loading-no-world");
    configWriter.remove("debug.cave-decorators.log-loading-no-world");

    // Moves the log-generation flag to the key loadSettings reads for block populators.
    migrateKeyValue(configWriter, "debug.worlds-populators.log-generation", "debug.blocks-populators.log-generation", false);

    // When either old pick-up unlock option was on, automatic unlocking is switched on both in the
    // static field and in the config before the old keys are removed.
    if(configWriter.getBoolean("recipes.custom-recipes.unlock.on-pickup.any") || configWriter.getBoolean("recipes.custom-recipes.unlock.on-pickup.ingredients")) {
      unlockRecipesAutomatically = true;
      configWriter.set("recipes.custom-recipes.unlock.automatically", unlockRecipesAutomatically);
    }

    configWriter.remove("recipes.custom-recipes.unlock.on-pickup.any");
    configWriter.remove("recipes.custom-recipes.unlock.on-pickup.ingredients");
    configWriter.remove("recipes.custom-recipes.unlock.on-item-click.any");
    configWriter.remove("recipes.custom-recipes.unlock.on-item-click.ingredients");

    configWriter.remove("blocks.light-api");

    // These blocks share one pattern: only when the old key exists, copy its value to the new key,
    // then delete the old key.
    if(configWriter.contains("resource-pack.apply-during-chunk-load-phase")) {
      configWriter.set("resource-pack.apply_during_chunk_load_phase", configWriter.getBoolean("resource-pack.apply-during-chunk-load-phase"));
      configWriter.remove("resource-pack.apply-during-chunk-load-phase");
    }

    if(configWriter.contains("resource-pack.apply-on-join")) {
      configWriter.set("resource-pack.apply_on_join.enabled", configWriter.getBoolean("resource-pack.apply-on-join"));
      configWriter.remove("resource-pack.apply-on-join");
    }

    if(configWriter.contains("resource-pack.delay-ticks")) {
      configWriter.set("resource-pack.apply_on_join.delay_ticks", configWriter.getInt("resource-pack.delay-ticks"));
      configWriter.remove("resource-pack.delay-ticks");
    }

    if(configWriter.contains("resource-pack.notify-other-plugins-interfering")) {
      configWriter.set("resource-pack.notify_other_plugins_resourcepacks", configWriter.getBoolean("resource-pack.notify-other-plugins-interfering"));
      configWriter.remove("resource-pack.notify-other-plugins-interfering");
    }

    if(configWriter.contains("resource-pack.expert_users.allow_other_plugins_resourcepacks")) {
      configWriter.set("resource-pack.allow_other_plugins_resourcepacks", configWriter.getBoolean("resource-pack.expert_users.allow_other_plugins_resourcepacks"));
      configWriter.remove("resource-pack.expert_users.allow_other_plugins_resourcepacks");
    }

    configWriter.remove("debug.resource-pack");

    if(configWriter.contains("resource-pack.pre_1_21_3_shaders_fix.enabled")) {
      configWriter.set("resource-pack.pre_1_21_2_shaders_fix.enabled", configWriter.getBoolean("resource-pack.pre_1_21_3_shaders_fix.enabled"));
      configWriter.remove("resource-pack.pre_1_21_3_shaders_fix.enabled");
    }

    // The apply-on-join and chunk-load-phase values, possibly just produced by the renames above,
    // are copied into the auto_apply keys that loadSettings reads, after which the intermediate
    // keys are deleted.
    if(configWriter.contains("resource-pack.apply_on_join.enabled")) {
      configWriter.set("resource-pack.auto_apply.enabled", configWriter.getBoolean("resource-pack.apply_on_join.enabled"));
    }
    if(configWriter.contains("resource-pack.apply_during_chunk_load_phase")) {
      configWriter.set("resource-pack.auto_apply.before_join", configWriter.getBoolean("resource-pack.apply_during_chunk_load_phase"));
    }
    configWriter.remove("resource-pack.apply_during_chunk_load_phase");
    configWriter.remove("resource-pack.apply_on_join");
    configWriter.remove("debug.recipes.log-recipes-unknown-item");

    if(configWriter.contains("effects.text-effects.hide-scoreboard-numbers")) {
      configWriter.set("effects.text-effects.hide_scoreboard_numbers", configWriter.getBoolean("effects.text-effects.hide-scoreboard-numbers"));
      configWriter.remove("effects.text-effects.hide-scoreboard-numbers");
    }
    if(configWriter.contains("effects.text-effects.hide-scoreboard-numbers-old-clients")) {
      configWriter.set("effects.text-effects.hide_scoreboard_numbers_old_clients", configWriter.getBoolean("effects.text-effects.hide-scoreboard-numbers-old-clients"));
      configWriter.remove("effects.text-effects.hide-scoreboard-numbers-old-clients");
    }
    if(configWriter.contains("effects.text-effects.customitem-name-and-lore")) {
      configWriter.set("effects.text-effects.customitem_name_and_lore.enabled", configWriter.getBoolean("effects.text-effects.customitem-name-and-lore.enabled"));
      configWriter.remove("effects.text-effects.customitem-name-and-lore");
    }
    if(configWriter.contains("font_images.replace-in-customitems-name-and-lore")) {
      configWriter.set("font_images.customitem_name_and_lore.enabled", configWriter.getBoolean("font_images.replace-in-customitems-name-and-lore"));
      configWriter.remove("font_images.replace-in-customitems-name-and-lore");
    }
    // Called with inverted false, so these only rename: the old hyphenated key's value is copied
    // as is, while an existing new key makes the old one simply disappear.
    migrateToggleKeys(configWriter, true, false, "font_images.chat.add_hover_suggestion", "font_images.chat.add-hover-suggestion");

    migrateToggleKeys(configWriter, true, false, "font_images.chat.tab_autocompletion_1_19_1_plus", "font_images.chat.tab-autocompletion_1_19_1_plus");

    // Whole sections are moved: the value stored under the old path becomes the new section, which
    // places the text effect options under text_effects, where loadSettings reads them.
    if(configWriter.contains("effects.text-effects")) {
      configWriter.set("text_effects", configWriter.getValues().get("effects.text-effects"));
      configWriter.remove("effects.text-effects");
    }
    configWriter.remove("resource-pack.zip.fix_transparent_noteblocks");
    if(configWriter.contains("entities.custom-entitites")) {
      configWriter.set("entities.custom_entities", configWriter.getValues().get("entities.custom-entitites"));
      configWriter.remove("entities.custom-entitites");
    }
    configWriter.remove("blocks.campfire_enhancements.enable");
    configWriter.remove("blocks.campfire_enhancements.unlit_on_place");
    configWriter.remove("blocks.campfire_enhancements.allow_any_item");
    configWriter.remove("blocks.campfire_enhancements.drop_when_broken");
    configWriter.remove("font_images.player-display-name.enabled");
    configWriter.remove("font_images.vault-prefix-suffix.enabled");
    configWriter.remove("huds.hide_if_pack_not_accepted");
    configWriter.remove("compatibility.worldguard.show_legacy_furniture_flags");

    // The old generate-custom-armors-textures options move under custom_armors_shaders_legacy;
    // vanilla goes to a generate_textures key that the next steps fold again.
    if(configWriter.contains("resource-pack.zip.generate-custom-armors-textures.optifine_nbt")) {
      configWriter.set("resource-pack.zip.custom_armors_shaders_legacy.optifine.generate_cit.1_20_4_lower", configWriter.getBoolean("resource-pack.zip.generate-custom-armors-textures.optifine_nbt"));
      configWriter.remove("resource-pack.zip.generate-custom-armors-textures.optifine_nbt");
    }
    if(configWriter.contains("resource-pack.zip.generate-custom-armors-textures.vanilla")) {
      configWriter.set("resource-pack.zip.custom_armors_shaders_legacy.vanilla.generate_textures", configWriter.getBoolean("resource-pack.zip.generate-custom-armors-textures.vanilla"));
      configWriter.remove("resource-pack.zip.generate-custom-armors-textures.vanilla");
    }
    if(configWriter.contains("resource-pack.zip.generate-custom-armors-textures.overwrite_leather_armor_layers_textures")) {
      configWriter.set("resource-pack.zip.custom_armors_shaders_legacy.vanilla.overwrite_leather_layers", configWriter.getBoolean("resource-pack.zip.generate-custom-armors-textures.overwrite_leather_armor_layers_textures"));
      configWriter.remove("resource-pack.zip.generate-custom-armors-textures.overwrite_leather_armor_layers_textures");
    }
    if(configWriter.contains("resource-pack.zip.generate-custom-armors-textures.1_21_5_plus_armors_shaders")) {
      configWriter.set("resource-pack.zip.custom_armors_shaders_legacy.vanilla.generate_shader.1_21_5_plus", configWriter.getBoolean("resource-pack.zip.generate-custom-armors-textures.1_21_5_plus_armors_shaders"));
      configWriter.remove("resource-pack.zip.generate-custom-armors-textures.1_21_5_plus_armors_shaders");
    }

    // One old flag fans out into two new keys that both receive its value.
    if(configWriter.contains("items.fix_unstackable_items_on_click")) {
      configWriter.set("items.auto_update.on_stack_merge", configWriter.getBoolean("items.fix_unstackable_items_on_click"));
      configWriter.set("items.auto_update.on_inventory_open", configWriter.getBoolean("items.fix_unstackable_items_on_click"));
      configWriter.remove("items.fix_unstackable_items_on_click");
    }
    // generate_textures becomes custom_armors_shaders_legacy.enabled, which then drives the preset
    // just below.
    if(configWriter.contains("resource-pack.zip.custom_armors_shaders_legacy.vanilla.generate_textures")) {
      configWriter.set("resource-pack.zip.custom_armors_shaders_legacy.enabled", configWriter.getBoolean("resource-pack.zip.custom_armors_shaders_legacy.vanilla.generate_textures"));
      configWriter.remove("resource-pack.zip.custom_armors_shaders_legacy.vanilla.generate_textures");
    }
    // When that legacy flag is on, the four sub-options are overwritten with a fixed preset (both
    // shader generators on, leather overwrite and CIT off); the flag itself is removed afterwards
    // either way.
    if(configWriter.getBoolean("resource-pack.zip.custom_armors_shaders_legacy.enabled")) {
      configWriter.set("resource-pack.zip.custom_armors_shaders_legacy.vanilla.overwrite_leather_layers", false);
      configWriter.set("resource-pack.zip.custom_armors_shaders_legacy.vanilla.generate_shader.1_21_4_lower", true);
      configWriter.set("resource-pack.zip.custom_armors_shaders_legacy.vanilla.generate_shader.1_21_5_plus", true);
      configWriter.set("resource-pack.zip.custom_armors_shaders_legacy.optifine.generate_cit.1_20_4_lower", false);
    }
    configWriter.remove("resource-pack.zip.custom_armors_shaders_legacy.enabled");
    // The old step section with an enabled key is flattened into a plain boolean at step, which
    // loadSettings reads, and its sibling option is dropped.
    if(configWriter.contains("resource-pack.custom_blocks_sounds_patch.step.enabled")) {
      configWriter.set("resource-pack.custom_blocks_sounds_patch.step", configWriter.getBoolean("resource-pack.custom_blocks_sounds_patch.step.enabled"));
      configWriter.remove("resource-pack.custom_blocks_sounds_patch.step.enabled");
      configWriter.remove("resource-pack.custom_blocks_sounds_patch.step.allow_non_player");
    }
    // Every step above edits the writer only; this single save writes all changes to the file.
    configWriter.save();
  }

  /**
   * Converts one or more old keys into a single boolean newKey. If newKey already exists it wins,
   * and the old keys are just deleted. Otherwise value starts at initialValue and each present old
   * key in turn replaces it, so the last present key in the list decides; with inverted true the
   * stored boolean is flipped, with false it is copied.
   */
  private static void migrateToggleKeys(ConfigWriter cw, boolean initialValue, boolean inverted, String newKey, String... oldKeys) {
    if (cw.contains(newKey)) {
      for (String oldKey : oldKeys) {
        cw.remove(oldKey);
      }
      return;
    }

    boolean value = initialValue;
    for (String oldKey : oldKeys) {
      if (cw.contains(oldKey)) {
        // an old "disable" flag is turned into the new "enabled" value; the initial value stays
        value = inverted != cw.getBoolean(oldKey);
        cw.remove(oldKey);
      }
    }

    // The new key is written even when no old key was present, so a config lacking all of them
    // gets initialValue as the new setting.
    cw.set(newKey, value);
  }

  /**
   * Moves one value from key to newKey only when key exists; otherwise nothing happens and newKey
   * is not created from defaultValue. The old entry is cleared by setting it to null before the
   * new one is written.
   */
  private static void migrateKeyValue(ConfigWriter cw, String key, String newKey, Object defaultValue) {
    if (cw.contains(key)) {
      Object value = cw.get(key, defaultValue);
      cw.set(key, null);
      cw.set(newKey, value);
    }
  }
}
