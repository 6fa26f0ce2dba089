package itemsadder.block;

import java.net.URI;

import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;

/**
 * Supplies source text from a string under a URI built from the class name.
 */
public class MemorySourceFile extends SimpleJavaFileObject {
    private final String content;

    public MemorySourceFile(String className, String content) {
        super(URI.create("string:///" + className.replace('.', '/') + JavaFileObject.Kind.SOURCE.extension), JavaFileObject.Kind.SOURCE);
        this.content = content;
    }

    @Override
    @Tagged
    public CharSequence getCharContent(boolean ignoreEncodingErrors) {
        // The encoding flag is ignored, since the content is already characters.
        return this.content;
    }
}
