package itemsadder.block;

import java.util.List;

/**
 * Characters that only move the text cursor: each is a glyph of the "space" provider in
 * internal/negative_spaces.json (U+F801..U+F80B shift left by 1, 2, 4 .. 1024 pixels, U+F821..U+F82B
 * shift right by the same amounts), so any shift is a sum of them.
 */
public class OffsetCharacters {
    private static final int POWERS = 11;
    private static final int MAX_OFFSET = (1 << POWERS) - 1;

    /** Shift strings by pixel count (1..MAX_OFFSET). */
    public static final IntMap<String> positiveOffsets = new IntMap<>();
    public static final IntMap<String> negativeOffsets = new IntMap<>();

    /** Colour-code strings put into the plug-in's own messages so its packet listeners skip them. */
    public static final List<String> blockedMarkers = List.of("§r§r§f", "§r§f§r");

    static {
        for (int i = 1; i <= MAX_OFFSET; i++) {
            positiveOffsets.put(i, build(i, '\uF821'));
            negativeOffsets.put(i, build(i, '\uF801'));
        }
    }

    private static String build(int pixels, char first) {
        StringBuilder sb = new StringBuilder();
        for (int bit = POWERS - 1; bit >= 0; bit--) {
            if ((pixels & (1 << bit)) != 0) {
                sb.append((char) (first + bit));
            }
        }
        return sb.toString();
    }

    /** The shift string for a pixel count, negative to the left; larger counts repeat the widest glyph. */
    private static String getOffset(int pixels) {
        if (pixels == 0) return "";
        int abs = Math.abs(pixels);
        StringBuilder sb = new StringBuilder();
        while (abs > MAX_OFFSET) {
            sb.append(pixels > 0 ? positiveOffsets.get(MAX_OFFSET) : negativeOffsets.get(MAX_OFFSET));
            abs -= MAX_OFFSET;
        }
        sb.append(pixels > 0 ? positiveOffsets.get(abs) : negativeOffsets.get(abs));
        return sb.toString();
    }

    /** The text preceded by a shift of the given pixels. */
    public static String applyOffset(String text, int pixels) {
        return getOffset(pixels) + text;
    }
}
