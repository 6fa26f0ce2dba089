// Stand-in for syntaxphoenix's syntaxapi (com.syntaxphoenix.syntaxapi): an NBT compound, only the text values used.
package com.syntaxphoenix.syntaxapi.nbt;

import java.util.LinkedHashMap;
import java.util.Map;

public class NbtCompound {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void set(String key, String value) {
        values.put(key, value);
    }

    public String getString(String key) {
        Object value = values.get(key);
        return value == null ? "" : value.toString();
    }
}
