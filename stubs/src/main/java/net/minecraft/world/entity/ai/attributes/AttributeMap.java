// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;

public class AttributeMap {
    private final Map<Holder<Attribute>, AttributeInstance> instances = new LinkedHashMap<>();

    public AttributeInstance getInstance(Holder<Attribute> attribute) {
        return instances.computeIfAbsent(attribute, a -> new AttributeInstance(a, null));
    }

    public Collection<AttributeInstance> getSyncableAttributes() { return instances.values(); }
    public Collection<AttributeInstance> b() { return getSyncableAttributes(); }
}
