/*
 * Reads a PNG's width and height straight from the file header without decoding the image. Only
 * the first three signature bytes are checked, and a mismatch gives 0x0. Each size keeps just the
 * low 16 bits of its 4-byte field.
 */
package itemsadder.block;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

public class PngSize {
    public final int width;
    public final int height;

    public PngSize(File pngFile) throws IOException {
        try (InputStream is = Files.newInputStream(pngFile.toPath())) {
            if ((is.read() != 0x89 || is.read() != 'P' || is.read() != 'N')) {
                this.width = 0;
                this.height = 0;
            } else {
                is.skip(15); // Skip to the low bytes of the IHDR width
                this.width = readUnsignedShort(is);
                is.skip(2); // Skip the high bytes of the height
                this.height = readUnsignedShort(is);
            }
        }
    }

    /**
     * Reads two bytes big-endian, so 0x01 then 0x20 gives 288.
     */
    private static int readUnsignedShort(InputStream is) throws IOException {
        int value = 0;
        int shift = 8;

        for (int i = 0; i < 2; i++) {
            value |= is.read() << shift;
            shift -= 8;
        }
        return value;
    }
}
