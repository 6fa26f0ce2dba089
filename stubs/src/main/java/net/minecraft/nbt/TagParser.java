// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.nbt;

/** Reads the text form of a compound (keys, quoted or bare strings, numbers with b/s/f/d suffixes, lists). */
public class TagParser {
    private final String s;
    private int pos;

    private TagParser(String s) {
        this.s = s;
    }

    public static CompoundTag parseTag(String text) {
        TagParser parser = new TagParser(text);
        Tag tag = parser.value();
        if (!(tag instanceof CompoundTag c)) throw new IllegalArgumentException("Expected a compound: " + text);
        return c;
    }

    private void skip() {
        while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) pos++;
    }

    private char peek() {
        skip();
        if (pos >= s.length()) throw new IllegalArgumentException("Unexpected end: " + s);
        return s.charAt(pos);
    }

    private void expect(char c) {
        if (peek() != c) throw new IllegalArgumentException("Expected '" + c + "' at " + pos + ": " + s);
        pos++;
    }

    private Tag value() {
        char c = peek();
        if (c == '{') {
            pos++;
            CompoundTag tag = new CompoundTag();
            if (peek() == '}') { pos++; return tag; }
            while (true) {
                String key = string();
                expect(':');
                tag.put(key, value());
                if (peek() == ',') { pos++; continue; }
                expect('}');
                return tag;
            }
        }
        if (c == '[') {
            pos++;
            ListTag list = new ListTag();
            if (s.startsWith("I;", pos) || s.startsWith("B;", pos) || s.startsWith("L;", pos)) pos += 2;
            if (peek() == ']') { pos++; return list; }
            while (true) {
                list.add(value());
                if (peek() == ',') { pos++; continue; }
                expect(']');
                return list;
            }
        }
        if (c == '"' || c == '\'') return StringTag.valueOf(string());
        String word = string();
        return literal(word);
    }

    private String string() {
        char c = peek();
        if (c == '"' || c == '\'') {
            pos++;
            StringBuilder out = new StringBuilder();
            while (pos < s.length() && s.charAt(pos) != c) {
                if (s.charAt(pos) == '\\' && pos + 1 < s.length()) pos++;
                out.append(s.charAt(pos++));
            }
            pos++;
            return out.toString();
        }
        int start = pos;
        while (pos < s.length() && (Character.isLetterOrDigit(s.charAt(pos)) || "_-.+".indexOf(s.charAt(pos)) >= 0)) pos++;
        return s.substring(start, pos);
    }

    private static Tag literal(String w) {
        if (w.equals("true")) return ByteTag.valueOf((byte) 1);
        if (w.equals("false")) return ByteTag.valueOf((byte) 0);
        try {
            char last = Character.toLowerCase(w.charAt(w.length() - 1));
            String num = w.substring(0, w.length() - 1);
            switch (last) {
                case 'b': return ByteTag.valueOf(Byte.parseByte(num));
                case 's': return ShortTag.valueOf(Short.parseShort(num));
                case 'l': return DoubleTag.valueOf(Long.parseLong(num));
                case 'f': return FloatTag.valueOf(Float.parseFloat(num));
                case 'd': return DoubleTag.valueOf(Double.parseDouble(num));
                default:
            }
            if (w.contains(".")) return DoubleTag.valueOf(Double.parseDouble(w));
            return IntTag.valueOf(Integer.parseInt(w));
        } catch (RuntimeException e) {
            return StringTag.valueOf(w);
        }
    }
}
