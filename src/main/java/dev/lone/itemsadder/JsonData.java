package dev.lone.itemsadder;

import com.google.gson.JsonElement;

/**
 * An immutable JSON value; toString() is its JSON text.
 */
public class JsonData {
    final JsonElement element;

    JsonData(JsonElement element) {
        this.element = element;
    }

    @Override
    public String toString() {
        return element.toString();
    }
}
