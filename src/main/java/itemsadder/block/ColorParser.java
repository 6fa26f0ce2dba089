/*
 * Turns a user-written color string into a 24-bit RGB integer, or null when nothing fits.
 * parseColor trims the input and tries four readers in a fixed order, returning the first non-null
 * result: a comma-separated "r,g,b" triplet, a public constant of Bukkit's Color class, a hex
 * string, then a plain decimal. Because hex is tried before decimal, a digits-only string of
 * length 3, 4, 6 or 8 is read as hex. For example "255" becomes 0x225555, while "12345" falls
 * through to decimal 12345.
 */
package itemsadder.block;

import java.lang.reflect.Field;

import org.bukkit.Color;
import org.jetbrains.annotations.Nullable;

public final class ColorParser {

    private ColorParser() {
    }

    @Nullable
    public static Integer parseColor(@Nullable String raw) {
        if (raw == null) {
            return null;
        }

        String value = raw.trim();
        if (value.isEmpty()) {
            return null;
        }

        Integer rgb = parseRgbTriplet(value);
        if (rgb != null) {
            return rgb;
        }

        Integer named = parseNamedColor(value);
        if (named != null) {
            return named;
        }

        Integer hex = parseHexColor(value);
        if (hex != null) {
            return hex;
        }

        Integer decimal = parseDecimalColor(value);
        if (decimal != null) {
            return decimal;
        }

        return null;
    }

    @Nullable
    private static Integer parseRgbTriplet(String value) {
        // Exactly three comma-separated parts are needed, each trimmed, parsed as an int and
        // clamped. So "300, -5, 10" gives 0xFF000A, while any non-numeric or out-of-int-range part
        // returns null.
        if (!value.contains(",")) {
            return null;
        }
        String[] parts = value.split(",");
        if (parts.length != 3) {
            return null;
        }
        try {
            int red = clampColorComponent(Integer.parseInt(parts[0].trim()));
            int green = clampColorComponent(Integer.parseInt(parts[1].trim()));
            int blue = clampColorComponent(Integer.parseInt(parts[2].trim()));
            return (red << 16) | (green << 8) | blue;
        } catch (NumberFormatException ignored) {
            return null;
        }
    }

    /**
     * Limits a channel to 0..255 so the shifts in parseRgbTriplet cannot spill into a neighbouring
     * channel.
     */
    private static int clampColorComponent(int value) {
        if (value < 0) {
            return 0;
        }
        if (value > 255) {
            return 255;
        }
        return value;
    }

    @Nullable
    private static Integer parseNamedColor(String raw) {
        // Spaces and hyphens become underscores and the text is upper-cased, so "red" resolves to
        // the static field Color.RED by reflection; the result is masked to 24 bits.
        String name = raw.trim().replace(' ', '_').replace('-', '_').toUpperCase();
        try {
            Field field = Color.class.getField(name);
            Object value = field.get(null);
            if (value instanceof Color color) {
                return color.asRGB() & 0xFFFFFF;
            }
        } catch (NoSuchFieldException | IllegalAccessException ignored) {
            return null;
        }
        return null;
    }

    @Nullable
    private static Integer parseHexColor(String raw) {
        String hex = raw.trim();
        if (hex.startsWith("#")) {
            hex = hex.substring(1);
        } else if (hex.startsWith("0x") || hex.startsWith("0X")) {
            hex = hex.substring(2);
        }

        if (!hex.matches("^[0-9a-fA-F]+$")) {
            return null;
        }

        // After stripping "#" or "0x"/"0X", the digit count picks the layout. 3 digits are doubled
        // ("f0a" to "ff00aa"), 4 digits lose the leading digit and then double, 8 digits lose the
        // two leading digits, 6 are used as is, and any other count returns null.
        if (hex.length() == 3) {
            char c0 = hex.charAt(0);
            char c1 = hex.charAt(1);
            char c2 = hex.charAt(2);
            hex = "" + c0 + c0 + c1 + c1 + c2 + c2;
        } else if (hex.length() == 4) {
            // The first (alpha) digit is ignored
            char c1 = hex.charAt(1);
            char c2 = hex.charAt(2);
            char c3 = hex.charAt(3);
            hex = "" + c1 + c1 + c2 + c2 + c3 + c3;
        } else if (hex.length() == 8) {
            hex = hex.substring(2);
        } else if (hex.length() != 6) {
            return null;
        }

        try {
            long parsed = Long.parseLong(hex, 16);
            return (int) parsed & 0xFFFFFF;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Nullable
    private static Integer parseDecimalColor(String raw) {
        // A leading sign is allowed and only the low 24 bits are kept, so "-1" becomes 0xFFFFFF; a
        // number outside int range throws and gives null.
        if (!raw.matches("^[+-]?\\d+$")) {
            return null;
        }
        try {
            int parsed = Integer.parseInt(raw);
            return parsed & 0xFFFFFF;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
