// Stand-in for MythicMobs (io.lumine.mythic): one skill, drop or targeter line, e.g. "bone{name=head;visible=false}".
package io.lumine.mythic.api.config;

import java.util.LinkedHashMap;
import java.util.Map;

public class MythicLineConfig {
    private final String line;
    private final String key;
    private final Map<String, String> options = new LinkedHashMap<>();

    public MythicLineConfig(String line) {
        this.line = line.trim();
        int open = this.line.indexOf('{');
        this.key = (open < 0 ? this.line.split(" ")[0] : this.line.substring(0, open)).trim();
        if (open >= 0) {
            int close = this.line.lastIndexOf('}');
            String body = this.line.substring(open + 1, close < open ? this.line.length() : close);
            for (String part : body.split(";")) {
                int eq = part.indexOf('=');
                if (eq > 0) {
                    options.put(part.substring(0, eq).trim().toLowerCase(), part.substring(eq + 1).trim());
                }
            }
        }
    }

    public String getLine() {
        return line;
    }

    public String getKey() {
        return key;
    }

    public String getString(String key) {
        return options.get(key.toLowerCase());
    }

    public String getString(String[] keys) {
        return getString(keys, null);
    }

    public String getString(String[] keys, String def, String... aliases) {
        for (String key : keys) {
            String value = getString(key);
            if (value != null) {
                return value;
            }
        }
        for (String key : aliases) {
            String value = getString(key);
            if (value != null) {
                return value;
            }
        }
        return def;
    }

    public int getInteger(String key) {
        String value = getString(key);
        return value == null ? 0 : Integer.parseInt(value);
    }

    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(getString(key));
    }
}
