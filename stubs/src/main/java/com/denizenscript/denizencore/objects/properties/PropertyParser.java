// Stand-in for Denizen (com.denizenscript): the properties known per object type.
package com.denizenscript.denizencore.objects.properties;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PropertyParser {
    public static class ClassPropertiesInfo {
        public final Map<String, Object> propertiesByMechanism = new ConcurrentHashMap<>();
    }

    public static final Map<Class<?>, ClassPropertiesInfo> propertiesByClass = new ConcurrentHashMap<>();

    private PropertyParser() {
    }
}
