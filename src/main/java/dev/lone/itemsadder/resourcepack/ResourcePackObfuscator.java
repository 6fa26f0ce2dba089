package dev.lone.itemsadder.resourcepack;

import com.alibaba.fastjson2.JSONObject;
import dev.lone.itemsadder.utils.json.FastJsonUtils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;

import javax.imageio.ImageIO;

/**
 * Makes the packed resource pack harder to unpack with common tools, while the game client, which
 * reads the zip's central directory, still loads it.
 */
public final class ResourcePackObfuscator {
    private ResourcePackObfuscator() {
    }

    /**
     * Re-encodes the image, so that no text chunk or other metadata of the source file is kept.
     */
    public static byte[] obfuscatePng(File file) throws IOException {
        BufferedImage image = ImageIO.read(file);
        if (image == null)
            throw new IOException("Not a readable image: " + file);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /**
     * Writes the JSON as the pack does, with every character of its strings as a \\u escape.
     */
    public static byte[] obfuscateModelJson(JSONObject json) throws IOException {
        String text = FastJsonUtils.toJsonString(json);
        StringBuilder sb = new StringBuilder(text.length() * 3);
        boolean inString = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '"') {
                inString = !inString;
                sb.append(c);
            } else if (inString && c == '\\') {
                // Keep an escape that is already there as it is, with the four digits of a unicode one.
                int end = text.charAt(i + 1) == 'u' ? i + 6 : i + 2;
                sb.append(text, i, end);
                i = end - 1;
            } else if (inString) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Sets the "encrypted" flag in each entry's local header. Tools that read the local headers
     * refuse or ask for a password; readers of the central directory are unaffected.
     */
    public static void protectZipFile(File file) throws IOException {
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            long eocd = -1;
            for (long pos = raf.length() - 22; pos >= 0 && pos >= raf.length() - 22 - 65535; pos--) {
                raf.seek(pos);
                if (Integer.reverseBytes(raf.readInt()) == 0x06054b50) {
                    eocd = pos;
                    break;
                }
            }
            if (eocd < 0)
                throw new IOException("No end of central directory in " + file);
            raf.seek(eocd + 10);
            int entries = Short.toUnsignedInt(Short.reverseBytes(raf.readShort()));
            raf.seek(eocd + 16);
            long cen = Integer.toUnsignedLong(Integer.reverseBytes(raf.readInt()));
            for (int i = 0; i < entries; i++) {
                raf.seek(cen + 28);
                int nameLen = Short.toUnsignedInt(Short.reverseBytes(raf.readShort()));
                int extraLen = Short.toUnsignedInt(Short.reverseBytes(raf.readShort()));
                int commentLen = Short.toUnsignedInt(Short.reverseBytes(raf.readShort()));
                raf.seek(cen + 42);
                long loc = Integer.toUnsignedLong(Integer.reverseBytes(raf.readInt()));
                raf.seek(loc + 6);
                int flags = Short.toUnsignedInt(Short.reverseBytes(raf.readShort()));
                raf.seek(loc + 6);
                raf.writeShort(Short.reverseBytes((short) (flags | 1)));
                cen += 46 + nameLen + extraLen + commentLen;
            }
        }
    }

    /**
     * Hides when the entry was written; called once the entry is closed, so it changes only the
     * central directory record written when the zip is finished.
     */
    public static void obfuscateZipEntry(ZipEntry entry) {
        entry.setTime(0);
        entry.setComment(null);
    }
}
