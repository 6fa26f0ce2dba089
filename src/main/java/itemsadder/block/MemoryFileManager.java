/*
 * Forwards every file-manager call to a wrapped manager, except compiler output, which it captures
 * in memory. Each output class is stored under its class name as a MemoryJavaFileObject.
 * getCompiledClasses turns those objects into a map from class name to bytecode, the shape that
 * MemoryClassLoader's constructor takes.
 */
package itemsadder.block;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.tools.FileObject;
import javax.tools.ForwardingJavaFileManager;
import javax.tools.JavaFileManager;
import javax.tools.JavaFileObject;

public class MemoryFileManager extends ForwardingJavaFileManager<JavaFileManager> {
    private final Map<String, MemoryJavaFileObject> compiledOutputs = new HashMap();

    protected MemoryFileManager(JavaFileManager fileManager) {
        super(fileManager);
    }

    @Override
    @Tagged
    public JavaFileObject getJavaFileForOutput(JavaFileManager.Location location, String className, JavaFileObject.Kind kind, FileObject sibling) {
        MemoryJavaFileObject mem = new MemoryJavaFileObject(className, kind);
        // A second output for the same class name replaces the earlier entry.
        this.compiledOutputs.put(className, mem);
        return mem;
    }

    public Map<String, byte[]> getCompiledClasses() {
        Map<String, byte[]> result = new HashMap();
        Iterator iterator = this.compiledOutputs.values().iterator();

        while(iterator.hasNext()) {
            MemoryJavaFileObject mem = (MemoryJavaFileObject)iterator.next();
            // The bytes are copied at call time, so this map reflects only what the compiler has
            // written so far.
            result.put(mem.getClassName(), mem.getBytes());
        }

        return result;
    }
}
