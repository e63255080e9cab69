/*
 * Parses INI-style text into a map from section names to key/value maps and answers lookups with
 * defaults chosen by the caller. setData must run before the Read methods can find anything, and
 * each call replaces all earlier content. readAll is also used by FileUtils to load asset text as
 * UTF-8.
 */
package com.sellalia.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * INI 配置: "[section]" lines open a section, "key=value" lines fill it, lines starting with ';'
 * are comments. Sections and keys are matched exactly.
 */
public class MIniFile {
    private final Map<String, Map<String, String>> sections = new HashMap<>();

    public void setData(String data) {
        sections.clear();
        if (data == null) {
            return;
        }
        Map<String, String> current = null;
        for (String raw : data.split("\r?\n")) {
            String line = raw.trim();
            if (line.isEmpty() || line.startsWith(";")) {
                continue;
            }
            // A repeated section header reopens the same map, so their keys merge, and a later
            // duplicate key overwrites the earlier one.
            if (line.startsWith("[") && line.endsWith("]")) {
                String name = line.substring(1, line.length() - 1).trim();
                current = sections.get(name);
                if (current == null) {
                    current = new HashMap<>();
                    sections.put(name, current);
                }
            } else if (current != null && line.indexOf('=') > 0) {
                // Lines before any header, lines with no '=', and lines starting with '=' are
                // skipped. Splitting at the first '=' lets a value contain '=', e.g. url=a=b
                // stores url as a=b.
                int eq = line.indexOf('=');
                current.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
        }
    }

    /** The text of an asset file, or "" when it cannot be read. */
    public String getFromAssets(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            return readAll(in);
        } catch (IOException e) {
            L.e("MIniFile", fileName + ": " + e.getMessage());
            return "";
        }
    }

    static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        // All bytes are collected first and decoded once, so a multi-byte UTF-8 character split
        // across two reads stays intact.
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    public String ReadString(String section, String key, String defValue) {
        Map<String, String> values = sections.get(section);
        String value = values == null ? null : values.get(key);
        return value == null ? defValue : value;
    }

    public int ReadInt(String section, String key, int defValue) {
        String value = ReadString(section, key, null);
        if (value == null) {
            return defValue;
        }
        try {
            // A value that is not an integer, e.g. "1a", falls back to defValue, just like a
            // missing key.
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defValue;
        }
    }
}
