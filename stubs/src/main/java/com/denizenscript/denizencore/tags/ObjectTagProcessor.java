// Stand-in for Denizen (com.denizenscript): the tags and mechanisms registered for one object type.
package com.denizenscript.denizencore.tags;

import com.denizenscript.denizencore.objects.Mechanism;
import com.denizenscript.denizencore.objects.ObjectTag;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ObjectTagProcessor<T extends ObjectTag> {
    public interface TagRunnable<T, R> {
        R run(Attribute attribute, T object);
    }

    public interface MechanismRunnable<T, P> {
        void run(T object, Mechanism mechanism, P value);
    }

    public final Map<String, TagRunnable<T, ? extends ObjectTag>> registeredObjectTags = new ConcurrentHashMap<>();
    public final Map<String, MechanismRunnable<T, ? extends ObjectTag>> registeredMechanisms = new ConcurrentHashMap<>();

    public <R extends ObjectTag> void registerTag(Class<R> returnType, String name, TagRunnable<T, R> runnable) {
        registeredObjectTags.put(name, runnable);
    }

    public <P extends ObjectTag> void registerMechanism(String name, boolean allowProperty, Class<P> valueType,
                                                         MechanismRunnable<T, P> runnable) {
        registeredMechanisms.put(name, runnable);
    }

    public ObjectTag getTag(String name, T object) {
        TagRunnable<T, ? extends ObjectTag> runnable = registeredObjectTags.get(name);
        return runnable == null ? null : runnable.run(new Attribute(name), object);
    }

    @SuppressWarnings("unchecked")
    public <P extends ObjectTag> void applyMechanism(String name, T object, P value) {
        MechanismRunnable<T, P> runnable = (MechanismRunnable<T, P>) registeredMechanisms.get(name);
        if (runnable != null) {
            runnable.run(object, new Mechanism(name), value);
        }
    }
}
