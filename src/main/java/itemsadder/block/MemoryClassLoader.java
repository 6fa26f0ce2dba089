/*
 * Class loader that defines classes from bytecode kept in a map from binary class name to bytes,
 * filled from the constructor argument. Names found in the map are defined here before the parent
 * is asked; all other names follow normal parent delegation.
 */
package itemsadder.block;

import java.util.HashMap;
import java.util.Map;

public class MemoryClassLoader extends ClassLoader {
    private final Map<String, byte[]> classBytes = new HashMap();

    public MemoryClassLoader(Map<String, byte[]> classDefinitions, ClassLoader parent) {
        super(parent);
        this.classBytes.putAll(classDefinitions);
    }

    @Override
    @Tagged
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        byte[] code = this.classBytes.get(name);
        if (code == null) {
            System.err.println("[ItemsAdder] [MemoryClassLoader] Class not found in memory: " + name);
            System.err.println("[ItemsAdder] [MemoryClassLoader] Available classes: " + String.valueOf(this.classBytes.keySet()));
            // The base ClassLoader.findClass throws ClassNotFoundException, so a name missing from
            // the map ends in that exception after the two diagnostic lines are printed.
            return super.findClass(name);
        } else {
            return this.defineClass(name, code, 0, code.length);
        }
    }

    @Override
    @Tagged
    public Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        // Checking the map first overrides the usual parent-first order, so an in-memory class
        // takes priority over a class of the same name visible to the parent.
        if (this.classBytes.containsKey(name)) {
            byte[] code = this.classBytes.get(name);
            Class<?> definedClass = this.defineClass(name, code, 0, code.length);
            if (resolve) {
                this.resolveClass(definedClass);
            }

            return definedClass;
        } else {
            return super.loadClass(name, resolve);
        }
    }
}
