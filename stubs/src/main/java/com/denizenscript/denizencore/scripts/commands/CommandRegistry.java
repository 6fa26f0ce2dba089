// Stand-in for Denizen (com.denizenscript): the script commands by name and by class.
package com.denizenscript.denizencore.scripts.commands;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CommandRegistry {
    public final Map<String, AbstractCommand> instances = new ConcurrentHashMap<>();
    public final Map<Class<? extends AbstractCommand>, AbstractCommand> classes = new ConcurrentHashMap<>();

    public void registerCommand(Class<? extends AbstractCommand> type) {
        try {
            AbstractCommand command = type.getDeclaredConstructor().newInstance();
            instances.put(command.getName().toUpperCase(), command);
            classes.put(type, command);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public AbstractCommand get(String name) {
        return instances.get(name.toUpperCase());
    }
}
