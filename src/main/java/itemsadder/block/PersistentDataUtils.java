/*
 * Reads and writes values in a holder's persistent data container under a namespaced key.
 * Locations are flattened into one comma-separated string and parsed back by splitting it. Longer
 * text can be stored GZIP-compressed as a byte array through compress and decompress, whose null
 * results for empty input make the setter remove the key and the getter return null. Compression
 * failures are logged through PluginLogger rather than thrown from the get and set helpers.
 */
package itemsadder.block;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Entity;
import org.bukkit.persistence.PersistentDataHolder;
import org.bukkit.persistence.PersistentDataType;
import org.jetbrains.annotations.Nullable;

public class PersistentDataUtils {
    public static void setLocation(PersistentDataHolder holder, NamespacedKey ns, Location location) {
        // Stores world,x,y,z,yaw,pitch; a location in world "world" at (1.5, 64.0, -3.0) with yaw
        // 90 and pitch 0 becomes "world,1.5,64.0,-3.0,90.0,0.0".
        holder.getPersistentDataContainer().set(
                ns,
                PersistentDataType.STRING,
                location.getWorld().getName() + "," + location.getX() + "," + location.getY() + "," + location.getZ() + "," + location.getYaw() + "," + location.getPitch()
        );
    }

    public static Location getLocation(PersistentDataHolder holder, NamespacedKey ns) {
        String raw = holder.getPersistentDataContainer().get(ns, PersistentDataType.STRING);
        if (raw != null) {
            // Fields are read by position in the same order setLocation wrote them; spl[0] is
            // resolved to a world by name on the server.
            String[] spl = raw.split(",");

            return new Location(
                    Bukkit.getServer().getWorld(spl[0]),
                    Double.parseDouble(spl[1]),
                    Double.parseDouble(spl[2]),
                    Double.parseDouble(spl[3]),
                    Float.parseFloat(spl[4]),
                    Float.parseFloat(spl[5])
            );
        }
        // Returns null when the key holds no string.
        return null;
    }

    public static void removeKey(PersistentDataHolder holder, NamespacedKey ns) {
        holder.getPersistentDataContainer().remove(ns);
    }

    public static byte[] compress(String text) throws IOException {
        if (text == null || text.isEmpty()) {
            return null;
        }
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(byteStream);
        gzip.write(text.getBytes(StandardCharsets.UTF_8));
        // Closing the GZIP stream writes its remaining data and trailer, so the bytes must be
        // taken only after close.
        gzip.close();
        return byteStream.toByteArray();
    }

    public static String decompress(byte[] bytes) throws IOException {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        ByteArrayOutputStream outStr = new ByteArrayOutputStream();
        try (GZIPInputStream gis = new GZIPInputStream(new ByteArrayInputStream(bytes))) {
            byte[] buffer = new byte[256];

            int read;
            // read returns -1 at the end of the stream; each chunk of up to 256 bytes is appended
            // until then.
            while ((read = gis.read(buffer)) >= 0) {
                outStr.write(buffer, 0, read);
            }
        }

        return outStr.toString(StandardCharsets.UTF_8);
    }

    @Nullable
    public static String getCompressedString(PersistentDataHolder holder, NamespacedKey ns) {
        // The key is checked first so an absent value returns null without calling decompress; an
        // IOException is logged and also yields null.
        if (holder.getPersistentDataContainer().has(ns)) {
            try {
                return decompress(holder.getPersistentDataContainer().get(ns, PersistentDataType.BYTE_ARRAY));
            } catch (IOException e) {
                PluginLogger.error("Failed to get compressed persistent string from " + holder, e);
            }
        }
        return null;
    }

    /**
     * Empty or null value makes compress return null, in which case the key is removed.
     */
    public static void setCompressedString(PersistentDataHolder holder, NamespacedKey ns, String value) {
        try {
            byte[] compressed = compress(value);
            if (compressed == null) {
                holder.getPersistentDataContainer().remove(ns);
                return;
            }
            holder.getPersistentDataContainer().set(
                    ns,
                    PersistentDataType.BYTE_ARRAY,
                    compressed
            );
        } catch (IOException e) {
            PluginLogger.error("Failed to set compressed persistent string from " + holder, e);
        }
    }

    @Nullable
    public static String getString(PersistentDataHolder holder, NamespacedKey ns) {
        if (holder.getPersistentDataContainer().has(ns)) {
            return holder.getPersistentDataContainer().get(ns, PersistentDataType.STRING);
        }
        return null;
    }

    public static void setString(PersistentDataHolder holder, NamespacedKey ns, String value) {
        // Overwrites any existing value under the key.
        holder.getPersistentDataContainer().set(ns, PersistentDataType.STRING, value);
    }

    public static boolean getBoolean(Entity entity, NamespacedKey key, boolean defaultValue) {
        @Nullable final Boolean value = entity.getPersistentDataContainer().get(key, PersistentDataType.BOOLEAN);
        // A missing key returns defaultValue.
        if (value != null) return value;
        return defaultValue;
    }

}
