package itemsadder.block;

import dev.lone.itemsadder.Main;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.block.Block;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.jetbrains.annotations.Nullable;

/**
 * Small helpers for paths, text, numbers, colors and randomness used across the plugin.
 */
public class PathUtils {

    public static final Random random = new Random();

    // Paths

    /**
     * Forward slashes, for a File, a Path or a String.
     */
    public static String normalizePath(Object path) {
        String s = path instanceof File ? ((File) path).getPath() : String.valueOf(path);
        return s.replace("\\", "/");
    }

    public static String fileAbsPath(File file) {
        return normalizePath(file.getAbsolutePath());
    }

    /**
     * The path relative to the plugin data folder, with forward slashes and no leading slash, as
     * shown in logs.
     */
    public static String displayPath(Object path) {
        String s = path instanceof File ? ((File) path).getAbsolutePath() : path instanceof Path ? ((Path) path).toAbsolutePath().toString() : String.valueOf(path);
        s = normalizePath(s);
        String root = normalizePath(Main.getInstance().getDataFolder().getAbsolutePath());
        if (s.startsWith(root)) {
            s = s.substring(root.length());
        }
        return s.startsWith("/") ? s.substring(1) : s;
    }

    public static Path resolvePath(Object path) {
        return path instanceof Path ? (Path) path : path instanceof File ? ((File) path).toPath() : Paths.get(String.valueOf(path));
    }

    /**
     * A config key for a path: the config separator '.' can't stand in it.
     */
    public static String toKey(String path) {
        return normalizePath(path).replace(".", "_");
    }

    public static String substringAfter(String s, String separator) {
        int i = s.indexOf(separator);
        return i < 0 ? s : s.substring(i + separator.length());
    }

    public static String substringBeforeLast(String s, String separator) {
        int i = s.lastIndexOf(separator);
        return i < 0 ? s : s.substring(0, i);
    }

    public static String removePrefix(String s, String prefix) {
        return s.startsWith(prefix) ? s.substring(prefix.length()) : s;
    }

    /**
     * Without leading and trailing slashes.
     */
    public static String trimPath(String path) {
        String s = normalizePath(path);
        while (s.startsWith("/")) s = s.substring(1);
        while (s.endsWith("/")) s = s.substring(0, s.length() - 1);
        return s;
    }

    public static ArrayList<File> listFiles(File folder, FileFilter filter) {
        File[] files = folder.listFiles(filter);
        return files == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(files));
    }

    /**
     * Files (not folders) in the folder and its subfolders.
     */
    public static int countFiles(File folder) {
        File[] files = folder.listFiles();
        if (files == null) return 0;
        int count = 0;
        for (File file : files) {
            count += file.isDirectory() ? countFiles(file) : 1;
        }
        return count;
    }

    public static String readStreamAsString(InputStream inputStream) throws IOException {
        try (InputStream in = inputStream) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    public static String formatSize(long bytes) {
        if (bytes < 1024) return bytes + " B";
        if (bytes < 1024 * 1024) return String.format(Locale.ROOT, "%.1f KB", bytes / 1024.0);
        return String.format(Locale.ROOT, "%.1f MB", bytes / (1024.0 * 1024.0));
    }

    /**
     * The classes and methods that called the caller, frames from to to of the stack.
     */
    public static String callerTrace(int from, int to) {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        List<String> frames = new ArrayList<>();
        for (int i = from; i <= to && i < stack.length; i++) {
            frames.add(stack[i].getClassName() + "." + stack[i].getMethodName());
        }
        return String.join(" <- ", frames);
    }

    // Text

    public static String colorize(String s) {
        return s == null ? null : ChatColor.translateAlternateColorCodes('&', s);
    }

    public static String componentToLegacy(Component component) {
        return LegacyComponentSerializer.legacySection().serialize(component);
    }

    public static String join(List<?> list) {
        return list.stream().map(String::valueOf).collect(Collectors.joining(", "));
    }

    public static boolean isEmptyOrInvalid(@Nullable String s) {
        return s == null || s.isBlank();
    }

    public static boolean isRegexPattern(String s) {
        return s.chars().anyMatch(c -> "*+?[](){}|^$\\".indexOf(c) >= 0);
    }

    public static boolean hasArg(String[] args, String arg) {
        for (String a : args) {
            if (a.equalsIgnoreCase(arg)) return true;
        }
        return false;
    }

    public static String escapeHtml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    public static String formatDate(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }

    public static String formatNumber(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }

    // Numbers

    public static boolean isInteger(String s) {
        try {
            Integer.parseInt(s);
            return true;
        } catch (NumberFormatException | NullPointerException e) {
            return false;
        }
    }

    public static boolean isFloat(String s) {
        try {
            Float.parseFloat(s);
            return true;
        } catch (NumberFormatException | NullPointerException e) {
            return false;
        }
    }

    public static boolean isFloat(String[] args, int index) {
        return index < args.length && isFloat(args[index]);
    }

    public static int parseIntOr(String s, int defaultValue) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException | NullPointerException e) {
            return defaultValue;
        }
    }

    public static float parseFloat(String s, float defaultValue) {
        try {
            return Float.parseFloat(s);
        } catch (NumberFormatException | NullPointerException e) {
            return defaultValue;
        }
    }

    public static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    public static int ceilDiv(int value, float divisor) {
        return (int) Math.ceil(value / divisor);
    }

    /**
     * Between min and max, both included.
     */
    public static int randomBetween(int min, int max) {
        return randomBetween(ThreadLocalRandom.current(), min, max);
    }

    public static int randomBetween(Random random, int min, int max) {
        return max <= min ? min : min + random.nextInt(max - min + 1);
    }

    public static float randomRange(float min, float max) {
        return min + ThreadLocalRandom.current().nextFloat() * (max - min);
    }

    /**
     * From 0 (included) to 1 (excluded).
     */
    public static double randomChance() {
        return ThreadLocalRandom.current().nextDouble();
    }

    @Nullable
    public static <K, V> K getKeyByValue(Map<K, V> map, V value) {
        for (Map.Entry<K, V> entry : map.entrySet()) {
            if (entry.getValue().equals(value)) return entry.getKey();
        }
        return null;
    }

    // Colors

    public static int rgb(int r, int g, int b) {
        return (r << 16) | (g << 8) | b;
    }

    public static Color colorFromRgb(int rgb) {
        return Color.fromRGB(rgb & 0xFFFFFF);
    }

    public static String toHex(int rgb, boolean hash) {
        return (hash ? "#" : "") + String.format("%06X", rgb & 0xFFFFFF);
    }

    /**
     * A "#RRGGBB" or "RRGGBB" hex, an "r,g,b" triple or a color name (WHITE, RED …); -1 if it
     * can't be read.
     */
    public static int parseRgb(String s) {
        if (s == null) return -1;
        String v = s.trim();
        try {
            if (v.contains(",")) {
                String[] parts = v.split(",");
                return rgb(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()), Integer.parseInt(parts[2].trim()));
            }
            return Integer.parseInt(v.startsWith("#") ? v.substring(1) : v, 16);
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            try {
                return ((Color) Color.class.getField(v.toUpperCase(Locale.ROOT)).get(null)).asRGB();
            } catch (ReflectiveOperationException ex) {
                return -1;
            }
        }
    }

    @Nullable
    public static Color parseColor(String s) {
        int rgb = parseRgb(s);
        return rgb == -1 ? null : colorFromRgb(rgb);
    }

    // Game objects

    /**
     * Marks the stack with an id in its persistent data, so stacks that are otherwise alike stay
     * apart.
     */
    public static ItemStack withId(ItemStack stack, String id) {
        ItemMeta meta = stack.getItemMeta();
        meta.getPersistentDataContainer().set(new NamespacedKey(Main.getInstance(), "id"), PersistentDataType.STRING, id);
        stack.setItemMeta(meta);
        return stack;
    }

    @Nullable
    public static ItemStack getHandItem(PlayerInteractEvent event) {
        return event.getItem();
    }

    /**
     * Where the click hit the block, or null for a click in the air.
     */
    @Nullable
    public static Location getInteractLocation(PlayerInteractEvent event) {
        Block block = event.getClickedBlock();
        if (block == null) return null;
        Location point = event.getInteractionPoint();
        return point != null ? point : block.getLocation().add(0.5, 0.5, 0.5);
    }

    /**
     * The block next to the clicked face, centred on it, or null for a click in the air.
     */
    @Nullable
    public static Location getPlacementLocation(PlayerInteractEvent event) {
        Block block = event.getClickedBlock();
        if (block == null) return null;
        return block.getRelative(event.getBlockFace()).getLocation().add(0.5, 0, 0.5);
    }
}
