// Stand-in for MMOItems (net.Indyuce.mmoitems): the item types by id.
package net.Indyuce.mmoitems;

import net.Indyuce.mmoitems.api.Type;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TypeManager {
    private final Map<String, Type> types = new ConcurrentHashMap<>();

    public Type get(String id) {
        return types.get(id);
    }

    public Type register(String id) {
        return types.computeIfAbsent(id, Type::new);
    }
}
