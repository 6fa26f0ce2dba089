/*
 * In-memory compiler output: the compiler writes class bytes into a buffer through
 * openOutputStream, and getBytes returns a copy of everything written so far.
 */
package itemsadder.block;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.URI;

import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;

public class MemoryJavaFileObject extends SimpleJavaFileObject {
    private final ByteArrayOutputStream outputBuffer;
    private final String className;

    public MemoryJavaFileObject(String className, JavaFileObject.Kind kind) {
        super(URI.create("string:///" + className.replace('.', '/') + kind.extension), kind);
        this.outputBuffer = new ByteArrayOutputStream();
        this.className = className;
    }

    @Override
    @Tagged
    public OutputStream openOutputStream() {
        // Every call returns the same buffer, so a second write appends to the earlier bytes
        // instead of replacing them.
        return this.outputBuffer;
    }

    public byte[] getBytes() {
        return this.outputBuffer.toByteArray();
    }

    public String getClassName() {
        return this.className;
    }
}
