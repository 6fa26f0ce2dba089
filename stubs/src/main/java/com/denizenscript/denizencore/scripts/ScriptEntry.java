// Stand-in for Denizen (com.denizenscript): one run of a script command, with its arguments and parsed objects.
package com.denizenscript.denizencore.scripts;

import com.denizenscript.denizencore.objects.Argument;
import com.denizenscript.denizencore.objects.core.ElementTag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ScriptEntry implements Iterable<Argument> {
    private final List<Argument> arguments = new ArrayList<>();
    private final Map<String, Object> objects = new HashMap<>();

    public ScriptEntry(List<String> arguments) {
        for (String argument : arguments) {
            this.arguments.add(new Argument(argument));
        }
    }

    @Override
    public Iterator<Argument> iterator() {
        return arguments.iterator();
    }

    public boolean hasObject(String key) {
        return objects.containsKey(key);
    }

    public ScriptEntry addObject(String key, Object value) {
        objects.put(key, value);
        return this;
    }

    public Object getObject(String key) {
        return objects.get(key);
    }

    public ElementTag getElement(String key) {
        return (ElementTag) objects.get(key);
    }

    public boolean dbCallShouldDebug() {
        return true;
    }
}
