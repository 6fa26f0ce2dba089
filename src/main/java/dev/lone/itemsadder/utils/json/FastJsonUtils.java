package dev.lone.itemsadder.utils.json;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.alibaba.fastjson2.JSONPath;
import com.alibaba.fastjson2.JSONWriter;
import com.alibaba.fastjson2.TypeReference;

import itemsadder.block.ImmutableVec3F;
import itemsadder.block.ItemsAdderSettings;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

/**
 * Reading, writing and copying the JSON files of the resource pack and models.
 */
public class FastJsonUtils {

    /**
     * Reads the JSON of a path, from the object it is given.
     */
    public static class PathReader {
        private final Object root;

        PathReader(Object root) {
            this.root = root;
        }

        public Object read(String path) {
            return JSONPath.of(path).eval(root);
        }
    }

    public static JSONObject readJsonFile(File file) throws IOException {
        return JSON.parseObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    public static JSONObject parseJsonObject(File file) throws IOException {
        return readJsonFile(file);
    }

    public static JSONObject parseJsonObject(String json) {
        return JSON.parseObject(json);
    }

    public static PathReader parseJsonPath(Object json) {
        return new PathReader(json);
    }

    /**
     * Throws a JSONException when the text isn't valid JSON.
     */
    public static void validateJson(String json) {
        JSON.parse(json);
    }

    public static Map<String, String> parseJsonMap(String json) {
        return JSON.parseObject(json, new TypeReference<Map<String, String>>() {});
    }

    public static String mapToJsonString(Map<?, ?> map) {
        return JSON.toJSONString(map, JSONWriter.Feature.WriteMapNullValue);
    }

    /**
     * Compact when the settings ask for compressed JSON files, else pretty printed with sorted keys.
     */
    public static String toJsonString(Object json) {
        return toJsonStringFormatted(json, !ItemsAdderSettings.compressJsonFiles, !ItemsAdderSettings.compressJsonFiles);
    }

    public static String toJsonStringFormatted(Object json, boolean pretty, boolean sortKeys) {
        if (pretty && sortKeys) return JSON.toJSONString(json, JSONWriter.Feature.MapSortField, JSONWriter.Feature.PrettyFormat);
        if (pretty) return JSON.toJSONString(json, JSONWriter.Feature.PrettyFormat);
        if (sortKeys) return JSON.toJSONString(json, JSONWriter.Feature.MapSortField);
        return JSON.toJSONString(json);
    }

    public static JSONObject copyJsonObject(JSONObject json) {
        return JSON.parseObject(JSON.toJSONString(json));
    }

    public static JSONArray copyJsonArray(JSONArray json) {
        return JSON.parseArray(JSON.toJSONString(json));
    }

    public static void putAllEntries(JSONObject target, JSONObject source) {
        target.putAll(source);
    }

    public static boolean isPrimitiveValue(Object value) {
        return value instanceof String || value instanceof Number || value instanceof Boolean;
    }

    public static JSONObject getJsonObjectOrDefault(JSONObject json, String key, JSONObject defaultValue) {
        JSONObject value = json.getJSONObject(key);
        return value != null ? value : defaultValue;
    }

    public static String getStringOrDefault(JSONObject json, String key, String defaultValue) {
        return json.containsKey(key) ? json.getString(key) : defaultValue;
    }

    public static double getDoubleOrDefault(JSONObject json, String key, double defaultValue) {
        return json.containsKey(key) ? json.getDoubleValue(key) : defaultValue;
    }

    public static boolean getBooleanOrDefault(JSONObject json, String key, boolean defaultValue) {
        return json.containsKey(key) ? json.getBooleanValue(key) : defaultValue;
    }

    public static String[] toStringArray(JSONArray array) {
        return array.toArray(new String[0]);
    }

    public static ImmutableVec3F readVector3(JSONArray array) {
        return new ImmutableVec3F(array.getFloatValue(0), array.getFloatValue(1), array.getFloatValue(2));
    }

    /**
     * Model units (pixels) to blocks.
     */
    public static ImmutableVec3F readScaledVector3(JSONArray array) {
        return new ImmutableVec3F(array.getFloatValue(0) / 16f, array.getFloatValue(1) / 16f, array.getFloatValue(2) / 16f);
    }
}
