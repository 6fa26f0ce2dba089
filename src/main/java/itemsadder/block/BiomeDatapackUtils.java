/*
 * Keeps one lazily created WorldDataService and writes biome JSON files into a datapack in the
 * folder of the first world the server lists, with optional colour overrides for water, water fog,
 * foliage and grass. writeBiomeDatapack creates the pack directory and pack.mcmeta the first time,
 * fills a default biome template and rewrites the biome file only when its parsed content differs,
 * returning whether it wrote. The two biome getters wrap Block.getBiome so that a
 * NullPointerException thrown there becomes null or a caller-chosen default.
 */
package itemsadder.block;

import itemsadder.m.NmsProvider;
import beer.devs.fastnbt.nms.Version;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;

import javax.annotation.Nullable;

import org.apache.commons.io.FileUtils;
import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.block.Block;

public final class BiomeDatapackUtils {
   /**
    * Built through NmsProvider when the instance is constructed; getInstance creates the instance
    * on its first call and reuses it after that, so every getWorldData call returns this same
    * service.
    */
   final WorldDataService worldData = NmsProvider.createInstance(WorldDataService.class);
   static BiomeDatapackUtils instance;

   BiomeDatapackUtils() {
   }

   private static BiomeDatapackUtils getInstance() {
      if (instance == null) {
         instance = new BiomeDatapackUtils();
      }
      return instance;
   }
   public static WorldDataService getWorldData() {
      return getInstance().worldData;
   }
   @Deprecated
   public static boolean writeBiomeDatapack(String coloredFluidsPackName, String biomeKey, int fluidMaterialColor, int fluidLeavesColor, int fluidGrassColor) {
      boolean modified = false;
      // The datapack always goes into the first world in the server's list, whichever world the
      // biome is meant for.
      World world = Bukkit.getServer().getWorlds().get(0);
      // For pack name fluids and key red, this is datapacks/ia_fluids/data/fluids/worldgen/biome
      // under the world folder, and red.json is written there later; slashes become the platform
      // separator.
      File packWorldGenPath = new File(world.getWorldFolder(), ("datapacks/ia_" + coloredFluidsPackName + "/data/" + coloredFluidsPackName + "/worldgen/biome").replace("/", File.separator));
      File packPath = new File(world.getWorldFolder(), ("datapacks/ia_" + coloredFluidsPackName + "/").replace("/", File.separator));
      // pack.mcmeta is written only when the biome directory is first created, so an existing
      // directory is assumed to hold it already.
      if (!packWorldGenPath.exists()) {
         packWorldGenPath.mkdirs();
         String packMcmetaContent = "{\n  \"pack\": {\n    \"pack_format\": 6,\n    \"description\": \"ItemsAdder - colored fluids\"\n  }\n}";

         try {
            FileUtils.write(new File(packPath, "pack.mcmeta"), packMcmetaContent);
         } catch (IOException e) {
            PluginLogger.error("Failed to write pack.mcmeta of " + coloredFluidsPackName + " datapack");
            e.printStackTrace();
         }
      }

      // The carvers entry is an array from 1.21.3 on and an object before that; Gson parses the
      // string, so its whitespace has no effect on the result.
      String defaultData = "{\n" + (Version.isAtLeast(Version.v1_21_3) ? "  \"carvers\": [],\n" : "\"carvers\": {},") + "  \"downfall\": 0.4,\n  \"effects\": {\n    \"fog_color\": 12638463,\n    \"mood_sound\": {\n      \"block_search_extent\": 8,\n      \"offset\": 2.0,\n      \"sound\": \"minecraft:ambient.cave\",\n      \"tick_delay\": 6000\n    },\n    \"sky_color\": 7907327,\n    \"water_color\": 4159204,\n    \"water_fog_color\": 329011\n  },\n  \"features\": [\n    [],\n    [],\n    [],\n    [],\n    [],\n    [],\n    [],\n    [],\n    [],\n    [],\n    []\n  ],\n  \"has_precipitation\": true,\n  \"spawn_costs\": {},\n  \"spawners\": {\n    \"ambient\": [],\n    \"axolotls\": [],\n    \"creature\": [],\n    \"misc\": [],\n    \"monster\": [],\n    \"underground_water_creature\": [],\n    \"water_ambient\": [],\n    \"water_creature\": []\n  },\n  \"temperature\": 0.8\n}";
      JsonObject originalObject = ItemRegistry.gson.fromJson(defaultData, JsonObject.class);
      JsonObject effects;
      // A colour of -1 leaves the template value in place; fluidMaterialColor sets both
      // water_color and water_fog_color, while foliage_color and grass_color exist only when those
      // arguments are not -1.
      if (fluidMaterialColor != -1) {
         effects = originalObject.getAsJsonObject("effects");
         effects.addProperty("water_color", fluidMaterialColor);
      }

      if (fluidMaterialColor != -1) {
         effects = originalObject.getAsJsonObject("effects");
         effects.addProperty("water_fog_color", fluidMaterialColor);
      }

      if (fluidLeavesColor != -1) {
         effects = originalObject.getAsJsonObject("effects");
         effects.addProperty("foliage_color", fluidLeavesColor);
      }

      if (fluidGrassColor != -1) {
         effects = originalObject.getAsJsonObject("effects");
         effects.addProperty("grass_color", fluidGrassColor);
      }

      File biomeJsonFile = new File(packWorldGenPath, biomeKey + ".json");

      try {
         String jsonString = ItemRegistry.gson.toJson(originalObject);
         // The existing file is parsed and compared as a JsonObject, so a file with the same
         // content but different formatting is left alone and modified stays false.
         if (!biomeJsonFile.exists() || !ItemRegistry.gson.fromJson(FileUtils.readFileToString(biomeJsonFile), JsonObject.class).equals(originalObject)) {
            modified = true;
            FileUtils.write(biomeJsonFile, jsonString);
         }
      } catch (IOException e) {
         PluginLogger.error("Failed to write datapack for: " + coloredFluidsPackName + ":" + biomeKey, e);
         // A failed read or write reports false, so callers see no change.
         modified = false;
      }

      return modified;
   }

   @Nullable
   public static Biome getBiomeOrNull(Block block) {
      try {
         return block.getBiome();
      } catch (NullPointerException e) {
         return null;
      }
   }

   public static Biome getBiomeOr(Block block, Biome defaultValue) {
      Biome biome = getBiomeOrNull(block);
      return biome == null ? defaultValue : biome;
   }
}
