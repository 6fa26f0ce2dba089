// Stand-in for the fastnbt library (beer.devs.fastnbt): a compound kept in a file (the stand-in's own format).
package beer.devs.fastnbt.nms.nbt;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class NFile extends NCompound {
    private final File file;

    public NFile(File file) throws IOException {
        this.file = file;
        if (file.exists() && file.length() > 0) {
            values = fromBase64(Files.readString(file.toPath(), StandardCharsets.UTF_8).trim()).values;
        }
    }

    public void save() throws IOException {
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        Files.writeString(file.toPath(), toBase64(), StandardCharsets.UTF_8);
    }
}
