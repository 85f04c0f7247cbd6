/*
 * Holds one parsed INI file as an ordered map from section name to a key-value map.
 * KeyboardConfigParser.parse fills the private sections map directly while reading lines. The
 * getters then read that map: getValue returns the raw string, and the typed getters build on it.
 * Integer and Float narrow the Long and Double results.
 */
package com.melvalia.inputmethod.theme;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One parsed INI file: sections of "key=value" lines. The typed getters return null when the
 * section, the key or a parsable value is missing, so callers fall back to their defaults.
 */
public class IniConfig {

    private final String path;
    private final String name;
    /**
     * LinkedHashMap keeps sections in the order they first appear in the file. The parser also
     * uses LinkedHashMap per section, so getKeys returns keys in file order.
     */
    private final Map<String, Map<String, Object>> sections = new LinkedHashMap<>();

    public IniConfig(String path) {
        this.path = path;
        // Only the last path segment, e.g. "phoneTheme.ini" for "/x/y/phoneTheme.ini".
        this.name = new File(path).getName();
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public boolean hasSection(String section) {
        return section != null && sections.containsKey(section);
    }

    public boolean hasKey(String section, String key) {
        Map<String, Object> map = getSection(section);
        return map != null && map.containsKey(key);
    }

    public Map<String, Object> getSection(String section) {
        return section == null ? null : sections.get(section);
    }

    public String[] getKeys(String section) {
        Map<String, Object> map = getSection(section);
        if (map == null) {
            return null;
        }
        // Returns the keys in first-appearance order. A key repeated in the file keeps its first
        // position but holds the later value.
        return map.keySet().toArray(new String[0]);
    }

    public String getValue(String section, String key) {
        Map<String, Object> map = getSection(section);
        if (map == null) {
            return null;
        }
        Object value = map.get(key);
        return value == null ? null : value.toString();
    }

    public String getString(String section, String key) {
        return getValue(section, key);
    }

    public Boolean getBoolean(String section, String key) {
        String value = getValue(section, key);
        if (value == null) {
            return null;
        }
        // Accepts "true"/"false" in any case, and "1"/"0". Anything else, such as "yes", gives
        // null rather than false.
        if ("true".equalsIgnoreCase(value) || "1".equals(value)) {
            return Boolean.TRUE;
        }
        if ("false".equalsIgnoreCase(value) || "0".equals(value)) {
            return Boolean.FALSE;
        }
        return null;
    }

    public Long getLong(String section, String key) {
        String value = getValue(section, key);
        if (value == null) {
            return null;
        }
        try {
            // "0x1F" gives 31 and "#FF0000" gives 16711680. A sign before the prefix, as in
            // "-0x10", fails to parse and gives null.
            if (value.startsWith("0x") || value.startsWith("0X")) {
                return Long.parseLong(value.substring(2), 16);
            }
            if (value.startsWith("#")) {
                return Long.parseLong(value.substring(1), 16);
            }
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public Integer getInteger(String section, String key) {
        Long value = getLong(section, key);
        // intValue keeps only the low 32 bits. So "#FFFF0000" (4294901760 as a Long) comes back as
        // -65536, the ARGB colour int.
        return value == null ? null : value.intValue();
    }

    public Double getDouble(String section, String key) {
        String value = getValue(section, key);
        if (value == null) {
            return null;
        }
        try {
            // Double.parseDouble ignores surrounding whitespace and also accepts forms such as
            // "1e3" and "NaN".
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public Float getFloat(String section, String key) {
        Double value = getDouble(section, key);
        return value == null ? null : value.floatValue();
    }

    /**
     * Reads INI files: "[Section]" headers, "KEY=VALUE" lines, ';' and '#' comments. A line that
     * is none of these, or a key outside any section, is skipped.
     */
    public static class KeyboardConfigParser {

        /**
         * Returns null when the file cannot be read.
         */
        public static IniConfig parse(String path) {
            // The config is built before reading. On an IOException the partly filled config is
            // discarded and null is returned.
            IniConfig config = new IniConfig(path);
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(new FileInputStream(path), "UTF-8"))) {
                // Stays null until the first valid "[...]" header, so key lines before any header
                // are dropped.
                Map<String, Object> current = null;
                String line;
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    // A UTF-8 byte order mark survives decoding as U+FEFF at the start of the
                    // first line. It is stripped and the line trimmed again, so a header there
                    // still starts with '['.
                    if (line.startsWith("\uFEFF")) {
                        line = line.substring(1).trim();
                    }
                    // Only whole-line comments are recognised. In "a=1 ; note" the value is "1 ;
                    // note".
                    if (line.isEmpty() || line.startsWith(";") || line.startsWith("#")) {
                        continue;
                    }
                    if (line.startsWith("[")) {
                        int end = line.indexOf(']');
                        // A header with no ']' clears the current section, so the key lines after
                        // it are dropped until the next valid header.
                        if (end < 0) {
                            current = null;
                            continue;
                        }
                        // Text after ']' is ignored: "[User_Color] x" opens section "User_Color".
                        String section = line.substring(1, end).trim();
                        // A repeated section header reuses the existing map, so keys from both
                        // parts merge and later values win.
                        current = config.sections.get(section);
                        if (current == null) {
                            current = new LinkedHashMap<>();
                            config.sections.put(section, current);
                        }
                        continue;
                    }
                    int eq = line.indexOf('=');
                    // eq == 0 means an empty key, and a negative eq means there is no '='. Both
                    // lines are skipped.
                    if (eq <= 0 || current == null) {
                        continue;
                    }
                    // The split is at the first '=', so "a=b=c" stores key "a" with value "b=c".
                    current.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
                }
            } catch (IOException e) {
                return null;
            }
            return config;
        }
    }
}
