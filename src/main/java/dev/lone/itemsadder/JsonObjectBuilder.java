package dev.lone.itemsadder;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Builds the JSON objects of the statistics payload.
 */
public class JsonObjectBuilder {
    private final JsonObject object = new JsonObject();

    public JsonObjectBuilder appendString(String key, String value) {
        object.addProperty(key, value);
        return this;
    }

    public JsonObjectBuilder appendInt(String key, int value) {
        object.addProperty(key, value);
        return this;
    }

    public JsonObjectBuilder appendObject(String key, JsonData value) {
        object.add(key, value.element);
        return this;
    }

    public JsonObjectBuilder appendIntArray(String key, int[] values) {
        JsonArray array = new JsonArray();
        for (int value : values) {
            array.add(value);
        }
        object.add(key, array);
        return this;
    }

    public JsonObjectBuilder appendObjectArray(String key, JsonData[] values) {
        JsonArray array = new JsonArray();
        for (JsonData value : values) {
            array.add(value.element);
        }
        object.add(key, array);
        return this;
    }

    public JsonData build() {
        return new JsonData(object.deepCopy());
    }
}
