/*
 * Gives each configured font image a glyph from a private pool and indexes the loaded images so
 * they can be found in text. The constructor builds a fixed, ordered pool of candidate chars and
 * opens a YAML cache that maps 'namespace:id' to a glyph, converting older integer-index entries
 * into glyphs. loadFontImages reads every item config file, records manual symbols in the cache or
 * drops stale ones, and builds each FontImage. For each loaded image it reuses the cached glyph or
 * takes the lowest free pool slot, then fills the lookup maps and saves the cache. reload clears
 * the lookup maps and rereads the cache so loading can run again, and getFontImageAt resolves one
 * char or a surrogate pair in a string to its image.
 */
package itemsadder.block;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.plugin.Plugin;

public class FontImages {
    final ItemRegistry manager;
    public final int glyphCount;
    /**
     * An ordered glyph pool; a position here is the index that older cache entries stored, so the
     * order of the ranges added in the constructor must stay fixed.
     */
    public final List glyphs = new ArrayList<Character>();
    public final List fontImageKeys = new ArrayList<String>();
    /**
     * Kept in load order and keyed with the namespace. In fontImagesById the key is only the id,
     * so a later image with the same id replaces an earlier one from another namespace.
     */
    public final LinkedHashMap<String, FontImage> fontImagesByNamespacedId = new LinkedHashMap<String, FontImage>();
    public final HashMap<String, FontImage> fontImagesById = new HashMap<String, FontImage>();

    /**
     * Keyed by the leading surrogate, each value a HashMap from trailing surrogate to image;
     * singleGlyphs holds one-char glyphs keyed by that char.
     */
    private final IntMap pairedGlyphs = new IntMap();
    private final IntMap singleGlyphs = new IntMap();
    public final ConfigFile cacheFile;

    public FontImages(Plugin plugin, ItemRegistry manager) {
        this.manager = manager;
        glyphs.clear();
        // 0xE000 to 0xF7FF gives 6144 chars, 0xF830 to 0xF8FF gives 208 and the Braille block
        // gives 256, so glyphCount is 6608, with index 0 at U+E000.
        for (int i = 0xE000; i < 0xf800; i++) {
            glyphs.add((char) i);
        }
        for (int i = 0xf830; i <= 0xf8ff; i++) {
            glyphs.add((char) i);
        }
        for (int i = 0x2800; i <= 0x28ff; i++) {
            glyphs.add((char) i); // Braille
        }
        glyphCount = glyphs.size();

        cacheFile = new ConfigFile(plugin, true, "storage/font_images_unicode_cache.yml", false, false);
        Map m = cacheFile.getValues("");
        if (m != null && m.size() > 0) {
            // Old cache entries stored the glyph index, replace them with the glyph itself
            m.forEach((BiConsumer<String, Object>) (key, o) -> {
                if (o instanceof Integer) {
                    cacheFile.remove(key);
                    // An old value of 2 becomes the string of U+E002, the pool entry at index 2.
                    int oldIndex = (int) o;
                    cacheFile.set(key, String.valueOf(glyphs.get(oldIndex)));
                }
            });
        }
    }

    /**
     * The lookup maps stay empty until loadFontImages runs again.
     */
    public void reload() {
        fontImagesByNamespacedId.clear();
        fontImagesById.clear();
        pairedGlyphs.clear();
        singleGlyphs.clear();
        // fontImageKeys is kept, so the suggestions of font images removed since are still taken
        // back from players.
        cacheFile.reload();
    }

    public void loadFontImages() {
        @Nullable List<String> list;
        @Nullable String symbol;
        for (ConfigFile configFile : manager.getItemValues()) {
            // A file without a font_images section is skipped, and this is logged only when font
            // image logging is on.
            list = configFile.contains("font_images") ? configFile.getKeys("font_images") : null;
            if (list == null) {
                if (ItemsAdderSettings.logFontImageLoading) {
                    PluginLogger.log(ChatColor.YELLOW + "    No font_images found in file " + configFile.getFileName());
                }
                continue;
            }

            String namespace = configFile.getString("info.namespace");
            for (String id : list) {
                if (ItemsAdderSettings.logFontImageLoading) {
                    PluginLogger.log("    Detected font image: " + id);
                }
                // Disabled entries are skipped before the cache is touched, so their cached glyph
                // stays as it was.
                if (!configFile.getBoolean("font_images." + id + ".enabled", true)) continue;

                symbol = null;
                // manual_character takes precedence over symbol; an empty symbol is logged and
                // treated as absent.
                if (configFile.contains("font_images." + id + ".manual_character")) {
                    symbol = configFile.getString("font_images." + id + ".manual_character");
                } else if (configFile.contains("font_images." + id + ".symbol")) {
                    symbol = configFile.getString("font_images." + id + ".symbol");
                    if (Objects.equals(symbol, "")) {
                        PluginLogger.error("Error: font_image '" + id + "' has empty symbol. Please use a valid unicode character or remove the 'symbol'  property.");
                        symbol = null;
                    }
                }

                // A configured symbol overwrites the cache entry. Without one, a cached glyph
                // outside the pool is dropped so that a pool glyph is assigned below.
                if (symbol != null) {
                    setSymbol(namespace, id, symbol);
                } else {
                    removeInvalidSymbol(namespace, id);
                }

                @Nullable Integer hoveredBackgroundColor = null;
                // When the shadow.color option parses, its RGB int is passed as the shadow color;
                // otherwise the image keeps the default shadow.
                Color shadowColor = PathUtils.parseColor(configFile.getStringOrDefault("font_images." + id + ".shadow.color", null));
                if (shadowColor != null) {
                    hoveredBackgroundColor = shadowColor.asRGB();
                }

                FontImage fontImage = new FontImage(
                        configFile,
                        namespace,
                        id,
                        configFile.getString("font_images." + id + ".path"),
                        configFile.getIntOrDefault("font_images." + id + ".y_position", 0),
                        configFile.getIntOrDefault("font_images." + id + ".scale_ratio", 0),
                        configFile.getStringOrDefault("font_images." + id + ".permission_suffix",
                                configFile.getStringOrDefault("font_images." + id + ".permission", null)),
                        configFile.getBoolean("font_images." + id + ".show_in_gui", false),
                        configFile.getBoolean("font_images." + id + ".shadow", true),
                        hoveredBackgroundColor,
                        configFile.getBoolean("font_images." + id + ".chat.hover.enabled", true),
                        configFile.getStringOrDefault("font_images." + id + ".chat.hover.override_text", null),
                        configFile.getBoolean("font_images." + id + ".suggest_in_command", true)
                );

                // False here means the constructor finished without error; failed images get no
                // glyph and no map entry.
                if (!fontImage.valid) {
                    String glyph = getOrAssignSymbol(namespace, id);
                    // Accepts one char or exactly two surrogates, such as a supplementary emoji
                    // stored as a pair. Inputs like 'ab', or any three chars, drop the cache entry
                    // and take the lowest free pool glyph instead.
                    if (glyph.length() > 2 || glyph.length() == 2 && (!FontImage.isEmojiChar(glyph.charAt(0)) || !FontImage.isEmojiChar(glyph.charAt(1)))) {
                        cacheFile.remove(namespace + ":" + id);
                        glyph = getOrAssignSymbol(namespace, id);
                        PluginLogger.error("Error: font_image '" + id + "' has a bad symbol. Some emojis are not supported, " +
                                "and you can use only 1 character." +
                                "\nForcing usage of another unicode character." +
                                "File: " + configFile.getPath());
                    }
                    fontImage.setGlyph(glyph);

                    fontImagesByNamespacedId.put(fontImage.getNamespacedID(), fontImage);
                    fontImagesById.put(fontImage.id, fontImage);
                    // A pair glyph goes into the two-level map so getFontImageAt can match both
                    // chars. Any other glyph is keyed by its only char, and a later image with the
                    // same glyph replaces the earlier one.
                    if (fontImage.isInEmojiRange()) {
                        char leading = fontImage.getGlyph(false).charAt(0);
                        char trailing = fontImage.getGlyph(false).charAt(1);
                        if (!pairedGlyphs.containsKey(leading)) {
                            pairedGlyphs.put(leading, new HashMap<Character, FontImage>());
                        }
                        //noinspection unchecked
                        HashMap<Character, FontImage> trailingMap = ((HashMap<Character, FontImage>) pairedGlyphs.get(leading));
                        trailingMap.put(trailing, fontImage);
                    } else {
                        singleGlyphs.put(fontImage.getGlyph(false).charAt(0), fontImage);
                    }
                }
            }
        }

        // Runs only after every file is loaded, when all images are in the maps. fontImageKeys
        // only grows across reloads and never gets a duplicate key.
        fontImagesByNamespacedId.forEach((BiConsumer<String, FontImage>) (s, fontImage) -> {
            if (fontImage.isSuggestInCommand() && !fontImageKeys.contains(fontImage.getSymbolKey())) {
                fontImageKeys.add(fontImage.getSymbolKey());
            }
            if (fontImage.getHoverText() != null) {
                fontImage.setHoverText(FontImageReplacer.replaceFontImages(fontImage.getHoverText()));
            }
        });

        // Persists new, changed and migrated cache entries.
        saveCache();
    }

    /**
     * Integer-index counterpart of getOrAssignSymbol. It returns the cached int, 0 for an empty
     * cache, or otherwise the smallest non-negative int not yet stored; for example, stored values
     * {0, 1, 3} yield 2, which is written to the cache before returning.
     */
    private int getOrAssignIndex(String namespace, String id) {
        if (cacheFile.contains(namespace + ":" + id)) {
            return cacheFile.getInt(namespace + ":" + id);
        }

        Map m = cacheFile.getValues("");
        if (m == null || m.size() == 0) {
            cacheFile.set(namespace + ":" + id, 0);
            return 0;
        }

        Map map = (Map)((Map<String, Object>) m).entrySet().stream().sorted(Map.Entry.<String, Object>comparingByValue(Collections.reverseOrder()))
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (e1, e2) -> e1, LinkedHashMap::new));
        int nextAvailableIndex = -1;
        for (int i = 0; i < Integer.MAX_VALUE; i++) {
            if (map.containsValue(i)) continue;
            nextAvailableIndex = i;
            break;
        }
        cacheFile.set(namespace + ":" + id, nextAvailableIndex);
        return nextAvailableIndex;
    }

    /**
     *
     * @param namespace FontImage namespace
     * @param id FontImage id
     * @return The registered char as string or a new one
     */
    private String getOrAssignSymbol(String namespace, String id) {
        if (cacheFile.contains(namespace + ":" + id)) {
            return cacheFile.getString(namespace + ":" + id);
        }

        Map m = cacheFile.getValues("");
        // An empty cache always starts at pool index 0, which is U+E000.
        if (m == null || m.size() == 0) {
            String symbol = String.valueOf((char)glyphs.get(0));
            cacheFile.set(namespace + ":" + id, symbol);
            return symbol;
        }

        // Each cached glyph is mapped back to its pool index, and values not found in the pool are
        // skipped, so manual symbols take no pool slot. The lowest unused index is then taken:
        // glyphs at indices 0, 1 and 3 give index 2, which is U+E002.
        Map indexMap = new HashMap<String, Integer>();
        for (Object o : m.entrySet()) {
            Map.Entry me = (Map.Entry)o;
            String key = (String) me.getKey();
            Object value = me.getValue();

            for (int i = 0; i < glyphs.size(); i++) {
                if (!((Character)glyphs.get(i)).toString().equals(value)) continue;

                indexMap.put(key, i);
                break;
            }
        }

        Map map = (Map)((Map<String, Object>) indexMap).entrySet().stream().sorted(Map.Entry.<String, Object>comparingByValue(Collections.reverseOrder()))
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (e1, e2) -> e1, LinkedHashMap::new));
        int nextAvailableIndex = -1;
        for (int i = 0; i < Integer.MAX_VALUE; i++) {
            if (map.containsValue(i)) continue;
            nextAvailableIndex = i;
            break;
        }

        String symbol = String.valueOf((char)glyphs.get(nextAvailableIndex));
        cacheFile.set(namespace + ":" + id, symbol);
        return symbol;
    }

    /**
     * Removes and then sets, so the configured symbol replaces any earlier glyph for that key.
     */
    public void setSymbol(String namespace, String id, String symbol) {
        if (cacheFile.contains(namespace + ":" + id)) {
            cacheFile.remove(namespace + ":" + id);
        }
        cacheFile.set(namespace + ":" + id, symbol);
    }

    /**
     * A key with no cache entry is left alone; an entry is kept if its glyph appears anywhere in
     * the pool.
     */
    public void removeInvalidSymbol(String namespace, String id) {
        if (cacheFile.contains(namespace + ":" + id)) {
            String symbol = cacheFile.getString(namespace + ":" + id);
            boolean valid = false;
            for (int i = 0; i < glyphs.size(); i++) {
                if (!((Character)glyphs.get(i)).toString().equals(symbol)) continue;
                valid = true;
                break;
            }

            if (!valid) {
                cacheFile.remove(namespace + ":" + id);
            }
        }
    }

    private void removeCacheEntry(String key) {
        cacheFile.set(key, null);
    }

    private void saveCache() {
        cacheFile.save();
    }

    /**
     * Counts every key the cache reports, or returns 0 when it reports none.
     */
    public int getCachedSymbolCount() {
        List l = cacheFile.getAllKeys();
        if (l == null || l.size() == 0) {
            return 0;
        }

        return l.size();
    }

    /**
     * Reads every cached value as an int and returns the largest.
     */
    private int getMaxCachedIndex() {
        List<Integer> list = new ArrayList<Integer>();
        for (String s : cacheFile.getAllKeys()) {
            list.add(cacheFile.getInt(s));
        }
        return Collections.max(list);
    }


    public FontImage getById(String input) {
        // Clean input to match with internal id
        String id = input.toLowerCase().replace(":", "");
        // The namespace is not part of the key: ':Smile:' looks up 'smile', and 'ns:smile' becomes
        // 'nssmile'.
        return this.fontImagesById.get(id);
    }

    /**
     * Linear scan that compares the raw glyph without the offset prefix; returns the first match
     * in load order, or null.
     */
    @Deprecated
    @Nullable
    public FontImage getByCharacter(String character) {
        for (Object obj : fontImagesByNamespacedId.values()) {
            FontImage fontImage = (FontImage) obj;
            if (fontImage.getGlyph(false).equals(character))
                return fontImage;
        }
        return null;
    }

    /**
     * ':offset_-5:' reduces to -5 and reads negativeOffsets at 5, while ':offset_12:' reads
     * positiveOffsets at 12. Zero, blank and non-numeric input give null.
     */
    public String getOffsetCharacter(String input) {
        String cleanInput = input.replace(":", "");
        if (PathUtils.isEmptyOrInvalid(cleanInput)) return null;

        cleanInput = cleanInput.replace("offset_", "").replace("", "");
        int offset;
        try {
            offset = Integer.parseInt(cleanInput);
            if (offset == 0) return null;
        } catch (NumberFormatException e) {
            return null;
        }

        if (offset >= 0) {
            return OffsetCharacters.positiveOffsets.get(Math.abs(offset));
        } else {
            return OffsetCharacters.negativeOffsets.get(Math.abs(offset));
        }
    }

    /**
     * A surrogate never maps to a one-char image, which is why a surrogate followed by an ordinary
     * char yields null.
     */
    @Nullable
    private FontImage getSingleFontImage(char glyph) {
        if (FontImage.isEmojiChar(glyph)) {
            return null;
        } else {
            return ((FontImage) singleGlyphs.get(glyph));
        }
    }

    /**
     * Null when no image uses the leading surrogate, or none uses the trailing one under it.
     */
    @Nullable
    private FontImage getPairedFontImage(char leading, char trailing) {
        //noinspection unchecked
        HashMap<Character, FontImage> trailingMap = (HashMap<Character, FontImage>) pairedGlyphs.get(leading);
        if (trailingMap == null) return null;
        return trailingMap.get(trailing);
    }

    /**
     * Returns the image whose glyph starts at index, reading two chars when both are surrogates
     * and one otherwise.
     */
    @Nullable
    public FontImage getFontImageAt(String input, int index) {
        char leading = input.charAt(index);
        // 0xD800..0xDFFF is the same range isEmojiChar tests; it covers the high and low
        // surrogates.
        if (leading >= 0xD800 && leading <= 0xDFFF) {
            // is surrogate
            if (index + 1 > input.length() - 1) return null; // Out of bounds
            char trailing = input.charAt(index + 1);

            if (trailing >= 0xD800 && trailing <= 0xDFFF) {
                // FontImage is surrogate pair
                return getPairedFontImage(leading, trailing);
            }
        }
        return getSingleFontImage(leading);
    }

}
